package com.dorlavia.lilliput;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CVisualDat {

    protected static Paint sBackPaint;
    protected static Paint sTextPaint;    

    private class CDat  {

        protected static final int TEXT_H2 = 6;
        protected static final int TEXT_H3 = 12;

        protected static final int TH_CAPT = 14;
        protected static final int TH_AH = 17;
        protected static final int TH_NEXT = 3;

        protected static final int SC_WIDTH_MIN = (TEXT_H3 + TEXT_H2);
        protected static final int SC_WIDTH_OUT_MIN = (SC_WIDTH_MIN * 3);
        
        protected boolean mVisible;
        protected String mName;
        protected int mView;
        protected Rect mClientRect;

        protected int mParentNo; ///< номер родительского (скрывающего) диск. сигнала
        protected CDat mParent = null;

        /**
         * конструктор
         */
        public CDat() {
            mClientRect = new Rect();
        }

        /**
         * рисование обрамления данных
         *
         * @param canvas2 холст для рисования
         */
        public void drawBack(Canvas canvas2) {
        }

        /**
         * рисование данных
         *
         * @param canvas2 холст для рисования
         * @param clearAll перерисовать полностью
         */
        public void draw(Canvas canvas2, boolean clearAll) {
        }

        /**
         * проверяет наличие попадания
         *
         * @param x координата x
         * @param y координата y
         * @return да/нет
         */
        public boolean isHit(int x, int y) {
            if (mClientRect.contains(x, y)) {
                return true;
            }
            return false;
        }

        /**
         * переключение между блоками
         *
         * @param isSecondUnit второй блок
         */
        public void switchDatByUnit(boolean isSecondUnit) {
        }

        public boolean isDrawable() {
            return true;
        }
 
    }

    private class CDatDiskrText extends CDat {        

        private static final int VIEW_DAT_FRAME = 0x1;
        private static final int VIEW_DAT_BACK = 0x2;
        private static final int VIEW_DAT_DYN = 0x4;

        private int mColorText; ///< цвет текста
        private int mColorBack; ///< цвет фона, прозрачный если не больше 0
        private int mTextSpace;
        private int mFontSize;
        private String mText; ///< текст для диск. динамики
        private CDatHolder.CDatDiskr mDat; ///< диск. сигнал
        private Rect mTextRect;

        /**
         * конструктор
         *
         * @param sPar Строка с параметрами
         */
        public CDatDiskrText(String sPar) {
            CIniParams Par = new  CIniParams(sPar, ";");
            Par.getParam();            
            
            mClientRect.left = Par.getParamInt(0);
            mClientRect.top = Par.getParamInt(0);            
            mClientRect.right = mClientRect.left + Par.getParamInt(0);
            mClientRect.bottom = mClientRect.top + Par.getParamInt(0); 
            
            mColorText = Par.getParamInt(0) - 1;
            mColorBack = Par.getParamInt(0) - 1;
            mView = Par.getParamInt(0);
            mTextSpace = Par.getParamInt(0);
            
            Par.getParam();
            mDat = CDatHolder.get().getDiskr(Par.getParamInt(0) - 1);

            Par.getParam();
            mText = Par.getParam();
            
            Par.getParam();            
            mFontSize = getFontSizeFromString(Par.getParam());            

            mTextRect = new Rect(mClientRect);
            if((mView & VIEW_DAT_FRAME) > 0) decRect(mTextRect);
        }

        @Override
        public void drawBack(Canvas canvas2) {
            mVisible = checkParentVisible(mParent);
            if (mVisible) {
                if ((mView & VIEW_DAT_FRAME) > 0) {
                    CDraw.drawFrame(canvas2, mClientRect, mColorText);
                }
            }
        }

        @Override
        public void draw(Canvas canvas2, boolean clearAll) {
            String tmstr;
            int TextColor;
            int BackColor = 0;
            if (clearAll || mDat.Changed) {
                //рисуем
                if ((mView & VIEW_DAT_DYN) > 0) { //диск. динамика
                    if (mDat.State != 0) {
                        tmstr = getNText(mText, mDat.iValue);
                    } else {
                        tmstr = "";
                    }
                } else if ((mDat.FormD == 3) ||
                           (mDat.FormD == 4) ||
                          ((mDat.FormD >= 24) && (mDat.FormD <= 31))) {
                    if (mDat.State != 0) {
                        tmstr = getNText(mDat.ShortName, mDat.iValue);
                    } else {
                        tmstr = "";
                    }
                } else if ((mView & VIEW_DAT_BACK) > 0 || mDat.iValue > 0) {
                    tmstr = mDat.ShortName;
                } else {
                    tmstr = "";
                }
                boolean bTrans = false;

                if ((mView & VIEW_DAT_BACK) == 0) {
                    TextColor = CGraphObj.get().getColor(mColorText);
                    if (mColorBack > 0) {
                        BackColor = CGraphObj.get().getColor(mColorBack);
                    } else {
                        bTrans = true;
                    }
                } else {
                    boolean BackColorEnable = (mColorBack > 0);
                    if (mDat.FormD == 4) {
                        if (mDat.State == 1 || mDat.State == 0) {
                        BackColor = CGraphObj.get().getColor(mColorBack);
                            TextColor = CGraphObj.get().getColor(mColorText);
                        } else if (mDat.State == 2) {
                            BackColor = CStateColors.get().getColor(0, 0);
                            TextColor = CStateColors.get().getColor(1, 0);
                        } else {                                
                            BackColor = CStateColors.get().getColor(0, mDat.State);
                            TextColor = CStateColors.get().getColor(1, mDat.State);
                        }
                    } else if (mDat.FormD == 3 || (mDat.FormD >= 24 && mDat.FormD <= 31)) {
                        if (mDat.State == 1 || mDat.State == 0) {
                        BackColor = CGraphObj.get().getColor(mColorBack);
                            TextColor = CGraphObj.get().getColor(mColorText);
                        } else {
                            BackColor = CStateColors.get().getColor(0, mDat.State);
                            TextColor = CStateColors.get().getColor(1, mDat.State);
                        }
                    } else if (mDat.iValue > 0 || (BackColorEnable && mDat.State == 0)) {
                        BackColor = CStateColors.get().getColor(0, mDat.State);
                        TextColor = CStateColors.get().getColor(1, mDat.State);
                    } else {
                        TextColor = mColorText;
                        if (BackColorEnable) {
                            BackColor = mColorBack;
                        } else {
                            tmstr = "";
                            bTrans = true;
                        }
                    }
                }


                sBackPaint.setColor(BackColor);
                sTextPaint.setColor(TextColor);
                sTextPaint.setTextAlign(Paint.Align.CENTER);
                sTextPaint.setTextSize(mFontSize);                   
                if (!bTrans) {
                    CDraw.drawTextRect(canvas2, tmstr, mTextRect, sTextPaint, sBackPaint, true, true, mTextSpace, true);
                } 
            }
        }
    }  

    /**
     * класс с текстом, показывающим наличие сигнала по секциям
     */    
    public class CDatLeadCabinText extends CDat {

        private static final int VIEW_DAT_FRAME = 0x1 << 0;     ///< рисовать рамку для текста

        private int mColor,     ///< цвет текста
                    mColorBack, ///< цвет фона
                    mTextSpace;
        private int mFontSize;
        private String mText;
        public CDatHolder.CDatDiskr mDatU1; ///< первый диск. сигнал
        public CDatHolder.CDatDiskr mDatU2; ///< второй диск. сигнал
        private String mTextOn,
                       mTextOff;
        private int mOldValue; 

        private Rect mTextRect;
        
        /**
         * конструктор
         *
         * @param sPar строка с параметрами
         */
        public CDatLeadCabinText(String sPar) {
            CIniParams Par = new  CIniParams(sPar, ";");                        
            
            Par.getParam();            
            mClientRect.left = Par.getParamInt(0);
            mClientRect.top = Par.getParamInt(0);            
            mClientRect.right = mClientRect.left + Par.getParamInt(0);
            mClientRect.bottom = mClientRect.top + Par.getParamInt(0); 

            mColor = Par.getParamInt(0) - 1;
            mColorBack = Par.getParamInt(0) - 1;
            mView = Par.getParamInt(0);
            mTextSpace = Par.getParamInt(0);

            Par.getParam();

            int datInd = Par.getParamInt(0) - 1;
            
            mDatU1 = CDatHolder.get().getDiskr(datInd);                

            mDatU2 = CDatHolder.get().getDiskr2(datInd);
            
            mText = Par.getParam();
            
            mFontSize = getFontSizeFromString(Par.getParam());
            
            // теперь родительский диск. сигнал
            mParentNo = Par.getParamInt(0);

            mTextRect = new Rect(mClientRect);
            if((mView & VIEW_DAT_FRAME) > 0) decRect(mTextRect);
        }

        @Override
        public void drawBack(Canvas canvas2) {
            mVisible = checkParentVisible(mParent);
            if (mVisible) {
                if ((mView & VIEW_DAT_FRAME) > 0) {
                    CDraw.drawFrame(canvas2, mClientRect, mColor);
                }
            }
        }


        private  String getUnitStr(int val) {
            String S = "";
            switch(val) {
                case 1: S = "A"; break;
                case 2: S = "Б"; break;
                case 3: S = "A i Б"; break;
            }
            return S;
        }
        
        private  String getUnitStrWithLokoNo(int val, boolean isSecondUnit) {            
            String S = getUnitStr(val);
            if (isSecondUnit) {
                S += " №" + Integer.toString(CGeneral.lokoNoUnit2);
            } else {
                S += " №" + Integer.toString(CIsdInfo.get().LocoSN);
            }
            return S;
        }
        
        private String getValueStringSingleUnit() {
            String S;
            int val1 = mDatU1.iValue & 0x3;
            if (val1 == 0) {
                S = "Немає";
            } else {
                S = "A";
            }
            return S;
        }

        private String getValueStringTwoUnit() {
            String S;
            int val1 = mDatU1.iValue & 0x3;
            int val2 = mDatU2.iValue & 0x3;
            if (val1 == 0 && val2 == 0) {
                S = "Немає";
            } else if (val1 != 0 && val2 != 0) {
                S = getUnitStrWithLokoNo(val1, false) + " i " + getUnitStrWithLokoNo(val2, true);
            } else if (val1 != 0) {
                S = getUnitStrWithLokoNo(val1, false);
            } else {
                S = getUnitStrWithLokoNo(val2, true);
            }
            return S;
        }

        @Override
        public void draw(Canvas canvas2, boolean clearAll) {
            if (checkParentVisible(mParent)) {
                if (!mVisible) {
                    mVisible = true;
                    clearAll = true;
                    drawBack(canvas2);
                }
                if(clearAll || mDatU1.Changed || mDatU2.Changed) {
                    String tmstr;
                    if (CGeneral.isTwoUnitsWork) {
                        tmstr = getValueStringTwoUnit();
                    } else {
                        tmstr = getValueStringSingleUnit();
                    }
                    sTextPaint.setTextAlign(Paint.Align.CENTER);
                    sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
                    sTextPaint.setColor(CGraphObj.get().getColor(mColor));
                    sTextPaint.setTextSize(mFontSize);
                    CDraw.drawTextRect(canvas2, tmstr, mTextRect, sTextPaint, 
                                       sBackPaint, true, true, mTextSpace, true);                    
                }
            }
            else
                mVisible = false;
            
        }

    }

    /**
     * класс с редактируемым текстом
     */
    public class CDatEditedText extends CDat {

        private static final int VIEW_EDITEDTEXT_SHOWBACK = 0x1,
                VIEW_EDITEDTEXT_LEFT = 0x2,
                VIEW_EDITEDTEXT_RIGHT = 0x4,
                VIEW_EDITEDTEXT_SHOWUNITS = 0x8,
                VIEW_EDITEDTEXT_EDITABLE = 0x20,
                VIEW_EDITEDTEXT_NEEDPASSWORD = 0x40,
                VIEW_EDITEDTEXT_SHOWPREFIX = 0x80;
        private int mColor,     ///< цвет текста
                mColorBack, ///< цвет фона
                mTextSpace;
        private int mFontSize;
        private String mText;   ///< текст состояний или префикс
        public CEditedDatHolder.CEditedDat mDat; ///< редактируемый параметр
        private String mTextOn, ///< текст для включенного состояния
        mTextOff;///< текст для выключенного состояния
        private String mUnits; ///< единицы измерения
        private int mOldValue;
        private boolean mIsShowPrefix;
        private Rect mTextRect;

        /**
         * конструктор
         *
         * @param sPar строка с параметрами
         */
        public CDatEditedText(String sPar) {
            
            CIniParams Par = new CIniParams(sPar, ";"); 
            
            Par.getParam();
            mClientRect.left = Par.getParamInt(0);
            mClientRect.top = Par.getParamInt(0);            
            mClientRect.right = mClientRect.left + Par.getParamInt(0);
            mClientRect.bottom = mClientRect.top + Par.getParamInt(0); 

            mColor = Par.getParamInt(0) - 1;
            mColorBack = Par.getParamInt(0) - 1;
            mView = Par.getParamInt(0);
            mTextSpace = Par.getParamInt(0);

            Par.getParam();                
            mDat = CEditedDatHolder.get().getDat(Par.getParamInt(0) - 1);
            
            Par.getParam();
            mText = Par.getParam();
            
            mUnits = Par.getParam();
            
            mFontSize = getFontSizeFromString(Par.getParam());
            
            // теперь родительский диск. сигнал
            mParentNo = Par.getParamInt(0);
            
            mTextRect = new Rect(mClientRect);
            if((mView & VIEW_EDITEDTEXT_SHOWBACK) > 0) decRect(mTextRect);
            if (null != mDat) {
                if(mDat.GetType() == 0) {
                    if(mText.length() > 0) {
                        mTextOff = getNText(mText, 0);
                        mTextOn = getNText(mText, 1);
                    } else {
                        mTextOff = "OFF";
                        mTextOn = "ON";
                    }
                }
            }
            mIsShowPrefix = (mView & VIEW_EDITEDTEXT_SHOWPREFIX) > 0;
        }

        @Override
        public void drawBack(Canvas canvas2) {
            mVisible = checkParentVisible(mParent);
            if (mVisible) {
                if ((mView & VIEW_EDITEDTEXT_SHOWBACK) > 0) {
                    CDraw.drawFrame(canvas2, mClientRect, mColor);
                }
            }
        }

        @Override
        public void draw(Canvas canvas2, boolean clearAll) {
            if (checkParentVisible(mParent) && mDat != null) {
                if (!mVisible) {
                    mVisible = true;
                    clearAll = true;
                    drawBack(canvas2);
                }
                int Value = mDat.getValue();
                if(clearAll || Value != mOldValue) {

                    String tmstr = "";
                    switch(mDat.GetType()) {
                        case 0: {
                            if(Value == 0) {
                                tmstr = mTextOff;
                            } else {
                                tmstr = mTextOn;
                            }
                            break;
                        }
                        case 1: {
                            tmstr = mDat.getValueText();
                            break;
                        }
                    }

                    if((mView & VIEW_EDITEDTEXT_SHOWUNITS) > 0) {
                        tmstr = tmstr + " " + mUnits;
                    }

                    if(mIsShowPrefix) {
                        tmstr = mText + tmstr;
                    }

                    if ((mView & VIEW_EDITEDTEXT_LEFT) > 0) {
                        sTextPaint.setTextAlign(Paint.Align.LEFT);                            
                    } else if ((mView & VIEW_EDITEDTEXT_RIGHT) > 0) {
                        sTextPaint.setTextAlign(Paint.Align.RIGHT);
                    } else {                                
                        sTextPaint.setTextAlign(Paint.Align.CENTER);
                    }
                    sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
                    sTextPaint.setColor(CGraphObj.get().getColor(mColor));
                    sTextPaint.setTextSize(mFontSize);                   
                    CDraw.drawTextRect(canvas2, tmstr, mTextRect, sTextPaint, sBackPaint, true, true, mTextSpace, true);                    
                    mOldValue = Value;
                }
            } else {
                mVisible = false;
            }
        }

        public boolean isNeedPassword() {
            return (mView & VIEW_EDITEDTEXT_NEEDPASSWORD) > 0;
        }

        public boolean isEditable() {
            return (mView & VIEW_EDITEDTEXT_EDITABLE) > 0;
        }
    }

    /**
     * класс с датой
     */
    private class CDatDate extends CDat {            
        
        private static final int VIEW_DATE = 0x4;
        
        private int mColorFrame,
                    mColorBack,
                    mColorText,                    
                    mTextSpace;
        private int mCounter;
        private int mFontSize;
        private boolean mInitDraw;
        

        public CDatDate(String sPar) {

            CIniParams Par = new CIniParams(sPar, ";"); 
            Par.getParam();            
            
            mClientRect.left = Par.getParamInt(0);
            mClientRect.top = Par.getParamInt(0);            
            mClientRect.right = mClientRect.left + Par.getParamInt(0);
            mClientRect.bottom = mClientRect.top + Par.getParamInt(0); 
            
            mColorFrame = Par.getParamInt(0) - 1;
            mColorBack = Par.getParamInt(0) - 1;
            mColorText = Par.getParamInt(0) - 1;
            mView = Par.getParamInt(0);
            mTextSpace = Par.getParamInt(0);
            
            mFontSize = getFontSizeFromString(Par.getParam());                
            
            mInitDraw = false;
            mCounter = 0;
        }

        @Override
        public void draw(Canvas canvas2, boolean clearall) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat Short = new SimpleDateFormat("dd.MM.yy");
            SimpleDateFormat Long = new SimpleDateFormat("dd.MM.yyyy");
            String tmstr;
            if ((mView & VIEW_DATE) > 0) {
                tmstr = Short.format(cal.getTime());
            } else {
                tmstr = Long.format(cal.getTime());
            }
            mCounter++;
            sTextPaint.setTextAlign(Paint.Align.CENTER);
            sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
            sTextPaint.setColor(CGraphObj.get().getColor(mColorText));
            sTextPaint.setTextSize(mFontSize);
            CDraw.drawTextRect(canvas2, tmstr, mClientRect, sTextPaint, sBackPaint, true, true, mTextSpace, true);
            
        }

        @Override
        public void drawBack(Canvas canvas2) {
            // бит 0x1 - рамка
            if ((mView & 0x1) > 0) {
                CDraw.drawFrame(canvas2, mClientRect, mColorText);
            }
        }       
        
    }
    
    private class CDatWatch extends CDat {
        
        private static final int VIEW_SECONDS = 0x4;

        private int mColorFrame,
                mColorBack,
                mColorText,                    
                mTextSpace;
        private int mCounter;
        private int mFontSize;
        private boolean mInitDraw;
        
        public CDatWatch(String sPar) {
        
            CIniParams Par = new CIniParams(sPar, ";"); 
            Par.getParam();            
            
            mClientRect.left = Par.getParamInt(0);
            mClientRect.top = Par.getParamInt(0);            
            mClientRect.right = mClientRect.left + Par.getParamInt(0);
            mClientRect.bottom = mClientRect.top + Par.getParamInt(0); 
            
            mColorFrame = Par.getParamInt(0) - 1;
            mColorBack = Par.getParamInt(0) - 1;
            mColorText = Par.getParamInt(0) - 1;
            mView = Par.getParamInt(0);
            mTextSpace = Par.getParamInt(0);
            
            mFontSize = getFontSizeFromString(Par.getParam());                
            
            mInitDraw = false;
            mCounter = 0;
        }

        @Override
        public void draw(Canvas canvas2, boolean clearall) {
            Calendar cal = Calendar.getInstance();
            String tmstr;            
            if ((mView & VIEW_SECONDS) > 0) {
                tmstr = String.format("%1$02d:%2$02d:%3$02d", cal.get(Calendar.HOUR_OF_DAY), 
                                                              cal.get(Calendar.MINUTE),
                                                              cal.get(Calendar.SECOND));
                mCounter++;
            } else {
                // мигание разделителя
                if (mCounter % 5 > 1) {
                    tmstr = String.format("%1$02d %2$02d", cal.get(Calendar.HOUR_OF_DAY), 
                                                      cal.get(Calendar.MINUTE));
                } else {
                    tmstr = String.format("%1$02d:%2$02d", cal.get(Calendar.HOUR_OF_DAY), 
                                                      cal.get(Calendar.MINUTE));
                }
                
                mCounter++;
            }
            
            sTextPaint.setTextAlign(Paint.Align.CENTER);
            sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
            sTextPaint.setColor(CGraphObj.get().getColor(mColorText));
            sTextPaint.setTextSize(mFontSize);
            CDraw.drawTextRect(canvas2, tmstr, mClientRect, sTextPaint, sBackPaint, true, true, mTextSpace, true);            
        }

        @Override
        public void drawBack(Canvas canvas2) {
            // бит 0x1 - рамка
            if ((mView & 0x1) > 0) {
                CDraw.drawFrame(canvas2, mClientRect, mColorText);
            }
        }   
    }

}
