/*
 * Draws a pair of vertical bar indicators for two analog readings on an Android Canvas, configured
 * from one semicolon-separated parameter string. The constructor parses geometry, view flags,
 * colour indices and data indices, and binds bars, captions, limit value, selector and signal
 * flags to holder objects. drawBack must run before draw, since it lazily computes the layout
 * rectangles, pixels-per-unit factor, bar baseline and a cached scale bitmap that draw uses. draw
 * repaints only when asked to or when a bound item changed, and finishes with the limiter marker
 * when the selector allows it.
 */
package com.dorlavia.lilliput;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Every drawing method sets colour, alignment, size or style on the shared static paints before
 * using them, because earlier calls leave their settings behind.
 */
public class CVisualDat {
    private CDat mDat=null;

    //---- draw constants ----
    protected static Paint sLinePaint;
    protected static Paint sTextPaint;
    protected static Paint sBackPaint;

    /**
     * Four slots, each pairing a use flag with a position; every flag starts false.
     */
    public class CLimitPos {
        private static final int LIMIT_CNT =4;

        private boolean[] mUses=new boolean[LIMIT_CNT];
        private int[] mPos=new int[LIMIT_CNT];

        CLimitPos() {
           for(int i=0;i<LIMIT_CNT;i++)
               mUses[i]=false;
        }

        /**
         * An index below 0 or at 4 and above is ignored without any error, leaving all slots
         * unchanged.
         */
        public void setLimit(int index, boolean uses, int pos) {
            if ((index<0) || (index>=LIMIT_CNT))
                return;

            mUses[index]=uses;
            mPos[index]=pos;
        }
    }

    /**
     * Base for drawable items: it holds bounds, view bit flags and a parent link, hit-tests on the
     * bounds, and gives the drawing hooks empty bodies so a subclass overrides only what it needs.
     */
    private class CDat {
        protected static final int SC_WIDTH_MIN    =18 ;
        protected static final int SC_WIDTH_OUT_MIN=54 ;

        /**
         * Pixel heights used when splitting the client rect into caption, unit, scale and value
         * rows.
         */
        protected static final int TH_NEXT =3;
        protected static final int TH_AH =17;
        protected static final int TH_CAPT =14;

        /**
         * Values map onto the scale height minus TEXT_H3, offset up by TEXT_H2, which leaves a 6
         * px margin at both the top and the bottom of the scale.
         */
        protected static final int TEXT_H2 =6;
        protected static final int TEXT_H3 =12;


        protected Rect mClientRect;
        protected int mParentNo;
        protected int mView;
        protected String mName ;

        protected CDat mParent=null;
        protected boolean mVisible;

        public CDat() {
            mClientRect=new Rect();
        }

        public void drawBack(Canvas can) {
        };

        public void draw(Canvas can,boolean repaint) {
        };

        /**
         * Rect.contains treats the right and bottom edges as outside the rect.
         */
        public boolean isHit(int x, int y) {
            return mClientRect.contains(x,y);
        }

        public void switchDatByUnit(boolean isSecondUnit) {
        };

        public boolean isDrawable() {
            return true;
        }
    };

    /**
     * Two side-by-side vertical bars for two analog readings, with optional captions, numeric
     * readouts, a tick scale with limit lines, and a limiter line whose visibility follows a
     * selector.
     */
    public class CDatScaleInner2WithLimiter extends CDat {
        private CDatHolder.CDatAnalog[] mDat;
        private CDatHolder.CDatValueAnalog[] mDatValue;
        private boolean mIsSecondUnit;
        private boolean mIsShowValue;
        private boolean mIsSingleScale;
        private boolean mIsAlterColor;

        /**
         * Index 0 is the left half of the bar area, index 1 the right half.
         */
        private Rect[] mScaleRect;
        private Rect[] mDigRect;

        private Rect mUnitsRect;
        private Rect[] mCaptionRect;

        private int mColor;
        private int mColorBack;
        private int mColorText;
        private int mColorTextBack;
        private int mTextSpace;
        private String[] mCaption;
        private String mUnits;
        private int mScMin;
        private int mScMax;
        private int mScStep;
        private int mFontSize;
        private boolean mFontStyleBold;
        /**
         * Supplies the value at which the limiter line is drawn.
         */
        public CEditedDatHolder.CEditedDat mLimitDat;
        /**
         * Decides whether the limiter is shown; a change to it also forces both bars to redraw.
         */
        private CDatHolder.CDatDiskr mSelectorDat;
        private CLimitPos FLimitPos;

        /**
         * Bits tested against mView; bit 0 separately selects the framed layout.
         */
        private static final int VIEW_SCALEINNER_HEADER       = 0x0004;
        private static final int VIEW_SCALEINNER_UNIT         = 0x0008;
        private static final int VIEW_SCALEINNER_SHOW_VALUE   = 0x0010;
        private static final int VIEW_SCALEINNER_FROMZERO     = 0x0040;
        private static final int VIEW_SCALEINNER_ALTERCOLOR   = 0x0080;
        private static final int VIEW_SCALEINNER_SINGLE_SCALE = 0x0100;
        private static final int VIEW_SCALEINNER_SECOND_UNIT   = 0x0200;
        private static final int VIEW_SCALEINNER_SIGNAL_USE=0x0400;

        /**
         * X coordinate that splits the area into the two halves.
         */
        private int mMiddleX;

        private int mScaleWidth;
        private int mScaleHeight;

        /**
         * Pixels per scale unit; it stays 0 when max is not above min, which puts every value on
         * the bottom margin.
         */
        private double mKf;

        /**
         * Ticks and limit lines rendered once, then drawn over the bars on each repaint.
         */
        private Bitmap mScaleBmp;
        /**
         * Last drawn top y of each bar, so a bar whose y and state are unchanged is skipped.
         */
        private int[] mY1Old;

        /**
         * Y inside the scale where bars start: the scale bottom, or the zero line when FROMZERO is
         * set.
         */
        private int mYStart;
        private boolean mInitDraw;

        private CDatHolder.CDatDiskr[] mSignalDat;
        private boolean mIsSignalUse;
        private int mScaleTextSize;
        private int mSingleScaleWidth;

        private void initDraw() {
            int lHeight;

            mIsAlterColor   = (mView & VIEW_SCALEINNER_ALTERCOLOR )>0;
            mIsSingleScale  = (mView & VIEW_SCALEINNER_SINGLE_SCALE )>0;
            mIsShowValue    = (mView & VIEW_SCALEINNER_SHOW_VALUE )>0;

            // Example: font size 16 gives scale text of round(12.0) = 12.
            mScaleTextSize=(int)Math.round(mFontSize*0.75);

            Rect Rc=new Rect(mClientRect);
            // bit 0: rounded frame
            if ((mView & 1 )>0){
                decRect(Rc);
            }

            mMiddleX=(mClientRect.right+mClientRect.left)>>1;

            // The caption row height comes from normToFontSize and is split at mMiddleX with a 1
            // px gap on each side.
            if ((mView & VIEW_SCALEINNER_HEADER)>0){
                mCaptionRect=new Rect[2];
                mCaptionRect[0]=new Rect(Rc);
                mCaptionRect[0].top+=mTextSpace;
                mCaptionRect[0].bottom=mCaptionRect[0].top +CVisualDat.normToFontSize(TH_CAPT,mScaleTextSize);
                Rc.top=mCaptionRect[0].bottom;
                mCaptionRect[1]=new Rect(mCaptionRect[0]) ;
                mCaptionRect[0].right=mMiddleX-1 ;
                mCaptionRect[1].left=mMiddleX+1 ;
            }
            // The units row has a fixed 14 px height and pushes the scale area down.
            if ((mView & VIEW_SCALEINNER_UNIT)>0){
                mUnitsRect=new Rect(Rc);
                mUnitsRect.bottom=mUnitsRect.top +TH_CAPT;
                Rc.top= mUnitsRect.bottom;
            }

            mScaleRect=new Rect[2] ;
            mScaleRect[0]=new Rect(Rc);
            // The scale area gives up the text spacing plus 3 px at its bottom.
            mScaleRect[0].bottom-=mTextSpace+TH_NEXT;

            // Readout row height is 17 px adjusted by font size minus 9, so font 12 gives 20 px;
            // it is cut from the scale area and placed at the bottom of the full client rect.
            if (mIsShowValue) {
                lHeight = TH_AH ;
                if (mFontSize>0)
                    lHeight+=mFontSize-9 ;

                mScaleRect[0].bottom -= lHeight ;

                mDigRect=new Rect[2] ;
                mDigRect[0]=new Rect(mClientRect);
                mDigRect[0].bottom=mClientRect.bottom-mTextSpace;
                mDigRect[0].top=mDigRect[0].bottom-lHeight ;
                mDigRect[1]=new Rect(mDigRect[0]) ;
                mDigRect[0].left+=mTextSpace ;
                mDigRect[0].right=mMiddleX -mTextSpace;
                mDigRect[1].left=mMiddleX +mTextSpace;
                mDigRect[1].right-=mTextSpace;
            }
            mScaleRect[1]=new Rect(mScaleRect[0]) ;
            mScaleRect[0].left += mTextSpace  ;
            mScaleRect[0].right = mMiddleX - mTextSpace ;
            mScaleRect[1].left = mMiddleX + mTextSpace ;
            mScaleRect[1].right -= mTextSpace ;

            mScaleWidth = mScaleRect[0].right - mScaleRect[0].left ;
            // Width from the left edge of the first half to the right edge of the second, gap
            // included, used in single-scale mode.
            mSingleScaleWidth=mScaleRect[1].right - mScaleRect[0].left ;
            mScaleHeight = mScaleRect[0].bottom - mScaleRect[0].top ;

            // Clamping to 1 keeps the bitmap sizes valid and the scale factor's divisor positive.
            if (mScaleWidth <=0)
                mScaleWidth=1 ;
            if (mScaleHeight <=0)
                mScaleHeight=1 ;

            mKf = 0;
            // Example: scale height 112 and range 0..100 give (112-12)/100 = 1.0, so value 100
            // maps to y 6 and value 0 to y 106.
            if (mScMax>mScMin)
                mKf = (double)(mScaleHeight - TEXT_H3) / (double)(mScMax - mScMin);

            // Example: range -50..50, height 112, factor 1.0 gives -50+112-6 = 56, the y of value
            // 0; the result is then clamped into 0..height.
            if ((mView & VIEW_SCALEINNER_FROMZERO) >0){
                mYStart = (int)( Math.round(mScMin * mKf) + mScaleHeight - TEXT_H2 ) ;
                if (mYStart > mScaleHeight)
                    mYStart = mScaleHeight ;
                if (mYStart < 0)
                    mYStart = 0 ;
            }
            else
                mYStart = mScaleHeight ;

            // The scale bitmap is built only when absent, so later initDraw runs reuse it.
            if(mScaleBmp==null) {
                int scaleWidth;
                if (mIsSingleScale)
                    scaleWidth=mSingleScaleWidth;
                else
                    scaleWidth=mScaleWidth;

                mScaleBmp = Bitmap.createBitmap(scaleWidth, mScaleHeight, Bitmap.Config.ARGB_8888);
                Canvas scaleCan = new Canvas(mScaleBmp);
                drawScale(scaleCan);
            }

            // Both last positions start at 0.
            mY1Old=new int[2] ;

            mInitDraw =true;
        }
        /**
         * Fields are read in a fixed order; the two bare getParam calls consume fields whose
         * values are not kept. Colour and data indices are 1-based in the string and stored
         * 0-based.
         */
        public CDatScaleInner2WithLimiter(String sPar) {
            CIniParams Param=new CIniParams(sPar,";");
            int t;

            Param.getParam();

            mClientRect.left =Param.getParamInt(0);
            mClientRect.top=Param.getParamInt(0);
            // The third and fourth numbers are width and height, added to left and top.
            mClientRect.right=mClientRect.left +Param.getParamInt(0);
            mClientRect.bottom=mClientRect.top+Param.getParamInt(0);

            mView=Param.getParamInt(0) ;
            // This flag picks getAnalog2 and getDiskr2 instead of getAnalog and getDiskr for the
            // bars and signals.
            mIsSecondUnit=(mView & VIEW_SCALEINNER_SECOND_UNIT)>0;

            mColor=Param.getParamInt(0)-1  ;
            mColorBack=Param.getParamInt(0)-1  ;
            mColorText=Param.getParamInt(0)-1  ;
            mColorTextBack=Param.getParamInt(0)-1;
            mTextSpace=Param.getParamInt(0);
            Param.getParam();

            mDat=new CDatHolder.CDatAnalog[2] ;
            mDatValue=new CDatHolder.CDatValueAnalog[2] ;
            int datInd;
            for(int i=0;i<2;i++) {
                datInd = Param.getParamInt(0) - 1;
                if (!mIsSecondUnit)
                    mDat[i] = CDatHolder.get().getAnalog(datInd);
                else
                    mDat[i] = CDatHolder.get().getAnalog2(datInd);
                // Each bar reads value slot 0 of its analog item.
                mDatValue[i] = mDat[i].getDatValue(0);
            }

            mCaption=new String[2] ;
            for(int i=0;i<2;i++)
                mCaption[i]=Param.getParam();

            mUnits=Param.getParam() ;

            mScMin=Param.getParamInt(0) ;
            mScMax=Param.getParamInt(0) ;

            mScStep=Param.getParamInt(0) ;

            mFontSize=CVisualDat.getFontSizeFromString(Param.getParam());
            int FontStyle=Param.getParamInt(0);
            mFontStyleBold=(FontStyle&1) !=0;

            t=Param.getParamInt(0)-1 ;
            mLimitDat= CEditedDatHolder.get().getDat(t);

            t=Param.getParamInt(0)-1 ;
            mSelectorDat=CDatHolder.get().getDiskr(t);

            mIsSignalUse=(mView & VIEW_SCALEINNER_SIGNAL_USE)>0;
            mSignalDat=new CDatHolder.CDatDiskr[2] ;
            for(int i=0;i<2;i++) {
                datInd = Param.getParamInt(0) - 1;
                if (!mIsSecondUnit)
                    mSignalDat[i] = CDatHolder.get().getDiskr(datInd);
                else
                    mSignalDat[i] = CDatHolder.get().getDiskr2(datInd);
            }

            // Cleared so that the first drawBack runs initDraw.
            mScaleBmp =null;
            mInitDraw =false ;
        }

        /**
         * Captions appear only with the HEADER flag; when signals are in use and a bar's signal is
         * set, its caption switches to white on teal instead of the configured colours.
         */
        public void drawHeaders(Canvas can) {
            sTextPaint.setColor(CGraphObj.get().getColor(mColor));
            sTextPaint.setTextAlign(Paint.Align.CENTER);
            sTextPaint.setTextSize(mScaleTextSize);

            if ((mView & VIEW_SCALEINNER_HEADER )>0){
                for(int i=0;i<2;i++) {
                    if (mIsSignalUse && mSignalDat[i].isSet()) {
                        sBackPaint.setColor(0xFF008080);
                        sTextPaint.setColor(Color.WHITE);
                    } else {
                        sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
                        sTextPaint.setColor(CGraphObj.get().getColor(mColor));
                    }
                    CDraw.drawTextRect(can, mCaption[i], mCaptionRect[i], sTextPaint, sBackPaint, true, true, 0, true);
                }
            }
        }
        /**
         * Computes the layout on first call, then paints the frame and background, the divider,
         * and the captions.
         */
        public void drawBack(Canvas can) {

            if (!mInitDraw)
                initDraw() ;

            CVisualDat.drawGeneralBack(can,mView,mClientRect,mColor,mColorBack);

            // With two scales a vertical line divides the halves; in single-scale mode the gap
            // between halves is filled with the text background so the shared scale bitmap reads
            // as one piece.
            if (!mIsSingleScale) {
                sLinePaint.setColor(CGraphObj.get().getColor(mColor));
                can.drawLine(mMiddleX, mClientRect.top, mMiddleX, mClientRect.bottom, sLinePaint);
            }
            else {
                Rect R=new Rect(mScaleRect[0].right,mScaleRect[0].top,mScaleRect[1].left,mScaleRect[0].bottom);
                CDraw.drawSolidRect(can,R,mColorTextBack);
            }
            drawHeaders(can);

            if ((mView & VIEW_SCALEINNER_UNIT)>0){
            }
        }

        /**
         * False whenever signal use is off, whatever the Changed flags hold.
         */
        public boolean isSignalChanged() {
            return  (mIsSignalUse && (mSignalDat[0].Changed || mSignalDat[1].Changed) );
        }

        public void draw(Canvas can,boolean repaint) {
            int Y1 ;
            Rect R1, R2;

            // Nothing is drawn unless a repaint is requested or a bar, the selector or a used
            // signal reports Changed.
            if (repaint || (mDat[0].Changed || mDat[1].Changed || mSelectorDat.Changed || isSignalChanged())) {
                // A signal change alone redraws the captions here, before the bars.
                if (isSignalChanged() && !repaint)
                    drawHeaders(can);

                // Forces every bar to redraw, not just those whose y moved, before the limiter is
                // drawn again or left off.
                if (mSelectorDat.Changed)
                    repaint=true;

                // One off-screen bitmap is reused for both bars and cleared before each.
                Bitmap memBmp=Bitmap.createBitmap(mScaleWidth,mScaleHeight, Bitmap.Config.ARGB_8888);
                Canvas memCan=new Canvas(memBmp);

                for (int i = 0; i < 2; i++) {
                    // A state change forces a redraw so the colour updates even when the bar
                    // height does not.
                    boolean stateChanged=(mDat[i].State!=mDat[i].StateOld) ;

                    if (mIsShowValue) {
                        String tmstr = getTextValueA(mDat[i],mDatValue[i],false);
                        sTextPaint.setTextAlign(Paint.Align.CENTER);
                        sBackPaint.setColor(CGraphObj.get().getColor(mColorTextBack));
                        sTextPaint.setColor(CStateColors.get().getColor(0, mDat[i].State));

                        sTextPaint.setTextSize(mFontSize);
                        CDraw.drawTextRect(can, tmstr, mDigRect[i], sTextPaint, sBackPaint, true, true, 0, true);
                    }


                    // A positive fFloat selects the float value; otherwise the integer value is
                    // used.
                    if (mDat[i].fFloat > 0)
                        Y1 = (int) Math.round((mDat[i].fValue - mScMin) * mKf);
                    else
                        Y1 = (int) Math.round((mDat[i].iValue - mScMin) * mKf);

                    // Example with factor 1.0, min 0 and height 112: value 50 gives 50, then
                    // 112-6-50 = 56; the result is clamped into 0..112.
                    Y1=mScaleHeight - TEXT_H2 - Y1  ;

                    if (Y1>mScaleHeight)
                        Y1 =mScaleHeight ;
                    else if (Y1<0)
                        Y1 =0 ;

                    if ( (Y1 != mY1Old[i]) || repaint || stateChanged) {

                        // The bar spans x 1 to width-1 between Y1 and the baseline; a value below
                        // the FROMZERO baseline gives Y1 > mYStart, so top and bottom swap to keep
                        // the rect upright.
                        R1=new Rect(1,Y1,mScaleWidth -1,mYStart) ;

                        if (Y1>mYStart) {
                            R1.top=mYStart ;
                            R1.bottom=Y1 ;
                        }

                        R2=new Rect(0,0,mScaleWidth,mScaleHeight);
                        CDraw.drawSolidRect(memCan,R2,mColorTextBack);

                        // state 1: normal value, drawn with the bar colour
                        if (mDat[i].State!=1)
                            CDraw.drawSolidRectState(memCan,R1,0,mDat[i].State);
                        else {
                            // In the normal state the second bar is brown when ALTERCOLOR is set;
                            // otherwise both bars are green.
                            sBackPaint.setStyle(Paint.Style.FILL);
                            if ((i != 0) && mIsAlterColor)
                                sBackPaint.setColor(0xFF79553D);
                            else
                                sBackPaint.setColor(0xFF008000);

                            memCan.drawRect(R1, sBackPaint);
                        }
                        // The bar bitmap is placed at the top-left of its own half.
                        can.drawBitmap(memBmp,mScaleRect[i].left,mScaleRect[i].top,null);

                        if (!mIsSingleScale)
                            can.drawBitmap(mScaleBmp,mScaleRect[i].left,mScaleRect[i].top,null);

                        mY1Old[i]=Y1 ;
                    }
                }
                // In single-scale mode the wide scale bitmap is drawn once, after both bars,
                // starting at the left half.
                if (mIsSingleScale)
                    can.drawBitmap(mScaleBmp,mScaleRect[0].left,mScaleRect[0].top,null);

                // The limiter is drawn last so it stays on top of the bars and scale.
                if (isLimiterActive())
                    drawLimiter(can);
            }
        }

        /**
         * Draws the enabled limit lines first, then the ticks and labels, all in scale-bitmap
         * coordinates.
         */
        private void drawScale(Canvas can) {
            sTextPaint.setColor(CGraphObj.get().getColor(mColorText));
            sTextPaint.setTextAlign(Paint.Align.CENTER);
            sTextPaint.setTextSize(mScaleTextSize);

            int LimPos ;
            float Value = 0;
            for(int i=0;i<2;i++) {
                for(int j=0;j<4;j++) {
                    // Bit j of MaskLm enables limit j: 0 LoRed, 1 LoYel, 2 HiYel, 3 HiRed; each
                    // line uses the same value-to-y mapping as the bars.
                    if ( (mDat[i].MaskLm & (1<<j))>0) {
                        Value=0;
                        switch (j ) {
                            case 0:
                                Value = mDat[i].LoRed;
                            break ;
                            case 1 :
                                Value = mDat[i].LoYel;
                            break ;
                            case 2:
                                Value = mDat[i].HiYel;
                            break ;
                            case 3 :
                                Value = mDat[i].HiRed;
                            break ;
                        }
                        LimPos = mScaleHeight - TEXT_H2 - (int)Math.round((Value - mScMin) * mKf) ;
                        sLinePaint.setColor(CVisualDat.getLimitColor(j));
                        can.drawLine(0, LimPos, mScaleWidth, LimPos, sLinePaint);
                    }
                }
            }

            sLinePaint.setColor(CGraphObj.get().getColor(mColorText));

            // Pixel distance between half steps. Example: step 10, scale height 112, range 0..100
            // gives 10*100/200 = 5 px, so a labelled long tick every 10 px and a short tick
            // between.
            double FStep =  (double)mScStep
                    * (double)(mScaleRect[0].bottom - mScaleRect[0].top - TEXT_H3) /
                    (double)((mScMax - mScMin) * 2);

            int scaleValue = mScMin;
            int y= (int) (mScaleHeight - TEXT_H2 ) ;

            int scaleWidth;
            if (mIsSingleScale)
                scaleWidth=mSingleScaleWidth;
            else
                scaleWidth=mScaleWidth;

            int i1=scaleWidth>>1 ;

            Rect lRect=new Rect(0,0,scaleWidth,mScaleHeight);

            // long ticks with labels on even steps, short ticks in between
            for(int i=0;;i++) {
                // Even indices draw 8 px ticks at both edges with a label and advance the label
                // value; odd ones draw 4 px ticks.
                if ((i % 2) == 0) {
                    can.drawLine(0, y, 8, y, sLinePaint);
                    can.drawLine(scaleWidth, y, scaleWidth - 8, y, sLinePaint);

                    String str = Integer.toString(scaleValue);

                    CDraw.drawTextRect(can,str,lRect,sTextPaint,null,false,true,y-6,false);

                    scaleValue += mScStep;
                } else {
                    can.drawLine(0, y, 4, y, sLinePaint);
                    can.drawLine(scaleWidth, y, scaleWidth - 4, y, sLinePaint);
                }
                // Y is recomputed from the index, not accumulated, so rounding does not drift up
                // the scale.
                y = (int) (mScaleHeight - TEXT_H2 - Math.round((i + 1) * FStep));
                // Stops above the top; also stops when the step is NaN, zero, negative or
                // infinite, as when max equals min and the divisor is 0, leaving only the first
                // tick at the bottom.
                if (y < 0 || !(FStep > 0) || Double.isInfinite(FStep))
                    break;
            }
        }

        /**
         * Maps the limit value to a y relative to mYStart, draws a horizontal line across the full
         * client width, and adds inward-pointing triangles 16 px wide and 16 px tall at both
         * edges.
         */
        private void drawLimiter(Canvas can) {
            int LimValue;

            int LimiterColor=0xFFFBAD1E;

            LimValue =mLimitDat.getValue() ;

            int tSz=16;

            int LimPosY=mScaleRect[0].top+mYStart-(int)Math.round((LimValue -mScMin)*mKf) ;

            sLinePaint.setColor(LimiterColor);
            can.drawLine(mClientRect.left,LimPosY,mClientRect.right,LimPosY,sLinePaint);

            Point []pt=new Point[3] ;
            for(int i=0;i<3;i++)
                pt[i]=new Point();

            pt[0].x=mClientRect.left ;
            pt[0].y=LimPosY-8;
            pt[1].x=pt[0].x+tSz   ;
            pt[1].y=LimPosY ;
            pt[2].x=pt[0].x;
            pt[2].y=LimPosY+8;
            CDraw.drawFillTriangle(can,LimiterColor,pt[0],pt[1],pt[2]);

            // The right triangle reuses the y values of the left one, with only x mirrored.
            pt[0].x=mClientRect.right;
            pt[1].x=pt[0].x-tSz ;
            pt[2].x=pt[0].x;
            CDraw.drawFillTriangle(can,LimiterColor,pt[0],pt[1],pt[2]);
        }

        /**
         * Visibility is delegated to checkVisible on the selector item.
         */
        public boolean isLimiterActive() {
            return CVisualDat.checkVisible(mSelectorDat);
        }
    }

}
