/*
 * Draws configurable dial gauges: each gauge reads its layout, colours, data sources and scale
 * from a semicolon-separated parameter string, then renders a circular or half-circular scale with
 * needles for live analog values. Rendering happens in two steps: drawBack builds the static dial
 * once into a cached bitmap, and draw copies that bitmap into a work bitmap, adds the moving parts
 * and blits the result at the gauge's client rectangle. drawBack must run before the first draw,
 * because the work canvas and background bitmap are created there. The three static paints are
 * shared by every gauge, so each drawing step sets the colour or size it needs before using them.
 */
package com.dorlavia.lilliput;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import java.util.ArrayList;

public class CVisualDat {

    private CDat mDat;

    /**
     * Shared by all gauge instances; whatever colour, style or text size the last user set is
     * still in effect, so callers set the attributes they rely on before each draw call.
     */
    protected static Paint sBackPaint;
    protected static Paint sAddPaint;
    protected static Paint sTextPaint;

    /**
     * Base gauge element: a placement rectangle in the parent canvas plus drawing hooks that
     * subclasses override.
     */
    private class CDat {
        protected static final int TH_CAPT = 14;
        protected static final int TEXT_H2 = 6;
        protected static final int TEXT_H3 = 12;
        protected static final int TH_AH = 17;
        protected static final int SC_WIDTH_MIN = 18;
        protected static final int SC_WIDTH_OUT_MIN = 54;
        protected static final int TH_NEXT = 3;

        protected String mName;
        protected CDat mParent = null;
        /**
         * Bit flags read from the parameter string; the bit with value 4 selects the half-circle
         * layout in both dial subclasses.
         */
        protected int mView;
        /**
         * Gauge bounds in the coordinates of the canvas passed to draw; the gauges blit their
         * bitmaps at its left/top corner, and isHit tests against it.
         */
        protected Rect mClientRect = new Rect();
        protected int mParentNo;
        protected boolean mVisible;

        public CDat() {
        }

        /**
         * The default drawBack and draw do nothing, so a plain element draws nothing.
         */
        public void drawBack(Canvas can) {
        }
        public void draw(Canvas can, boolean repaint) {
        }
        public boolean isHit(int x, int y) {
            return mClientRect.contains(x, y);
        }

        public void switchDatByUnit(boolean isSecondUnit) {
        }

        public boolean isDrawable() {
            return true;
        }
    };

    /**
     * Speed-style dial with one needle plus two optional limit inputs: the first limit paints a
     * red band from the limit to the end of the scale and, like the second, can recolour the
     * needle once the value passes it.
     */
    private class CDatSpeedometre extends CDat {

        private int mLimitValue;
        private int mSizeX;
        private int mSizeY;
        private int mRadius;
        private int mCx;
        private int mCy;
        private int mR1;
        private int mR10;
        private Canvas mWorkCanvas;
        private Bitmap mWorkBmp;
        private Bitmap mBackBmp;
        private boolean isHalfCircle;
        /**
         * Radians of needle travel per scale unit, used to turn a value into an angle.
         */
        private double mKoef;
        private double mStartAngleR;
        /**
         * Both are in Android canvas degrees (clockwise from +x, y down) once drawBack has run,
         * for use with Path.arcTo.
         */
        private int mAngleDiapD;
        private int mStartAngleD;
        private int mStepCnt;
        private RectF mRectInner;
        private RectF mRectOuter;

        private static final int VIEW_2_COLOR_SCALE = 8;
        private static final int VIEW_ANALOGSCALE_HALFCIRCLE = 4;

        private boolean flag_DatNo2 = false;
        private boolean flag_DatNo3 = false;
        /**
         * Created on first drawLimit and then reused; updateLimit resets and refills it.
         */
        private Path mLimitPath = null;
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
        private CDatHolder.CDatAnalog mLimDat2;
        private boolean mInitDraw;

// Cпидометр
        public CDatSpeedometre(String sPar) {
            // Fields are read in sequence: name (skipped), left, top, width, height,
            // arrow/back/scale colour numbers, view flags, three data numbers, units text, scale
            // min, max, step, font size.
            CIniParams iniParam = new CIniParams(sPar, new String(";"));

            // the name parameter is skipped
            iniParam.getParam();

            mClientRect.left = iniParam.getParamInt(0);
            mClientRect.top = iniParam.getParamInt(0);
            mClientRect.right = mClientRect.left + iniParam.getParamInt(0);
            mClientRect.bottom = mClientRect.top + iniParam.getParamInt(0);

            // Colour and data numbers are given 1-based and stored 0-based, so a configured 0
            // becomes -1.
            mColorArrow = iniParam.getParamInt(0) - 1;
            mColorBack = iniParam.getParamInt(0) - 1;
            mColor = iniParam.getParamInt(0) - 1;
            mColor_Danger = Color.RED;
            mColor_Carefully = Color.YELLOW;

            mView = iniParam.getParamInt(0);

            int DatNo = iniParam.getParamInt(0) - 1;
            int DatNo2 = iniParam.getParamInt(0) - 1;
            int DatNo3 = iniParam.getParamInt(0) - 1;

            // A data number of 0 in the string (stored as -1) means that limit input is unused;
            // the flags gate the needle recolouring in draw.
            if (DatNo2 != -1)
                flag_DatNo2 = true;
            if (DatNo3 != -1)
                flag_DatNo3 = true;
            mUnits = iniParam.getParam();
            mScMin = iniParam.getParamInt(0);
            mScMax = iniParam.getParamInt(0);
            mScStep = iniParam.getParamInt(0);
            mFontSize = getFontSizeFromString(iniParam.getParam());

            mDat = CDatHolder.get().getAnalog(DatNo);
            mLimDat = CDatHolder.get().getAnalog(DatNo2);
            mLimDat2 = CDatHolder.get().getAnalog(DatNo3);

            mInitDraw = false;
        }

        /**
         * Builds the closed band between the outer and inner rings from the limit to the scale
         * end; the start offset uses integer arithmetic, so fractions of a degree are dropped.
         * Example, full circle, scale 0..200, limit 150: 150*288/200 = 216, sweep 72, outer arc
         * from 126+216 = 342 clockwise by 72, inner arc back from 414 by -72.
         */
        private void updateLimit() {
            float limStartAngle = (mLimitValue - mScMin) * mAngleDiapD / (mScMax - mScMin);
            float sweepAngle = (float)mAngleDiapD - limStartAngle;
            mLimitPath.reset();
            mLimitPath.arcTo(mRectOuter, (float)mStartAngleD + limStartAngle, sweepAngle);
            mLimitPath.arcTo(mRectInner, (float)mStartAngleD + (float)mAngleDiapD, -sweepAngle);
            mLimitPath.close();
        }
        /**
         * Only the first limit input produces a band, and only its integer value is used here.
         */
        private void drawLimit(Canvas can, boolean repaint) {
            if(mLimitPath == null)
                mLimitPath = new Path();

            if(!mLimDat.isAbsentData()) {
                mLimitValue = mLimDat.iValue;
                // Clamping keeps the band inside the scale; a limit at mScMax gives a zero sweep.
                if(mLimitValue < mScMin)
                    mLimitValue = mScMin;
                else if(mLimitValue > mScMax)
                    mLimitValue = mScMax;

                // The path is rebuilt only when the limit changed or a full repaint is requested;
                // otherwise the previous path is redrawn.
                if(mLimDat.Changed || repaint) {
                    updateLimit();
                }

                sAddPaint.setStyle(Paint.Style.FILL);
                sAddPaint.setColor(Color.RED);

                can.drawPath(mLimitPath, sAddPaint);
            }
        }

        /**
         * Builds the static dial once; later calls return immediately because mInitDraw stays
         * true.
         */
        public void drawBack(Canvas can) {
            if (!mInitDraw)
            {
                isHalfCircle = (mView & VIEW_ANALOGSCALE_HALFCIRCLE) > 0;
                mSizeX = mClientRect.right - mClientRect.left;
                // The dial size comes only from the rectangle width; the height field is not used
                // here. In half-circle mode the bitmap is half as tall, so the centre sits on its
                // bottom edge and the lower half is cut off.
                mSizeY = mSizeX;
                if (isHalfCircle) mSizeY >>= 1;

                mCx = mSizeX >> 1;
                mCy = mSizeX >> 1;
                // Example with width 200: radius 100, mR10 10, mR1 90 and R2 85; major ticks run
                // from 100 to 85, minor ticks from 100 to 90, and the hub radius is 10.
                mRadius = mSizeX >> 1;
                mR10 = mRadius / 10;
                mR1 = mRadius - mR10;

                int R2 = mR1 - (mR10 >> 1);

                // Normalises the scale: an empty range gains 100 units, a zero step becomes 10,
                // and a step wider than the range is cut to the range, so mStepCnt is at least 1
                // in these cases.
                if (mScMax <= mScMin) mScMax += 100;
                if (mScStep == 0) mScStep = 10;
                if (mScStep > mScMax - mScMin) mScStep = mScMax - mScMin;
                mStepCnt = (mScMax - mScMin) / mScStep;

                // Measures whichever of the first and last labels is longer, so R3 pulls the
                // labels in far enough for that width.
                String S1 = Integer.toString(mScMin);
                String S2 = Integer.toString(mScMin + mScStep * mStepCnt);
                String S0;
                if (S1.length() > S2.length())
                    S0 = S1;
                else
                    S0 = S2;

                Rect txRc = new Rect();
                sTextPaint.setTextSize(mFontSize);
                sTextPaint.getTextBounds(S0, 0, S0.length(), txRc);
                sTextPaint.setTextAlign(Paint.Align.CENTER);
                // Half the label height is added to each label's y so the text sits centred on its
                // anchor point.
                int textSizeY = txRc.height() >> 1;
                int R3 = R2 - (txRc.width() >> 1);

                // The gap left free at the bottom of the dial on each side: 36 degrees for a full
                // circle, 108 for a half circle.
                if (isHalfCircle) {
                    mStartAngleD = 108;
                } else {
                    mStartAngleD = 36;
                }

                // Full circle: travel 288 degrees, starting at 234 degrees in maths orientation
                // (lower left) and running clockwise to -54 (lower right). Half circle: travel
                // 144, from 162 to 18.
                mAngleDiapD = 360 - mStartAngleD * 2;
                mStartAngleR = Math.PI * (270 - mStartAngleD) / 180;
                // Adding 90 turns the maths start angle into canvas degrees: 360 - (270 - 36) =
                // 126, and 360 - (270 - 108) = 198.
                mStartAngleD += 90;
                double WorkDiapR = Math.PI * mAngleDiapD / 180;
                // Half a major step, so minor ticks fall midway between labelled ticks; for 0..200
                // step 20 in a full circle, majors are 28.8 degrees apart and minors sit 14.4
                // degrees in.
                double StepAngleR = WorkDiapR / (mStepCnt * 2);
                // For a full circle over 0..200 this is about 0.0251 rad per unit, so a value of
                // 100 gives 234 - 144 = 90 degrees, straight up.
                mKoef = WorkDiapR / (mScMax - mScMin);

                // Background bitmap: filled face, outer ring, optional baseline, inner ring,
                // ticks, labels and units, drawn once and copied under every frame.
                mBackBmp = Bitmap.createBitmap(mSizeX, mSizeY, Bitmap.Config.ARGB_8888);
                Canvas backCan = new Canvas(mBackBmp);

                sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
                backCan.drawCircle(mCx, mCy, mRadius, sBackPaint);

                Paint paint = new Paint();
                paint.setColor(CGraphObj.get().getColor(mColor));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                backCan.drawCircle(mCx, mCy, mRadius, paint);

                if (isHalfCircle)
                    backCan.drawLine(0, mCy, mSizeX, mCy, paint);

                paint.setStrokeWidth(1);
                backCan.drawCircle(mCx, mCy, mR1, paint);

                sTextPaint.setColor(CGraphObj.get().getColor(mColor));

                // Angles decrease with i, so the scale runs clockwise; y uses minus sine because
                // canvas y grows downward.
                for (int i = 0; i <= mStepCnt; ++i) {
                    double Angle = mStartAngleR - i * 2 * StepAngleR;

                    int x1 = mCx + (int) Math.round(mRadius * Math.cos(Angle));
                    int y1 = mCy - (int) Math.round(mRadius * Math.sin(Angle));
                    int x2 = mCx + (int) Math.round(R2 * Math.cos(Angle));
                    int y2 = mCy - (int) Math.round(R2 * Math.sin(Angle));

                    paint.setStrokeWidth(2);
                    backCan.drawLine(x1, y1, x2, y2, paint);

                    x1 = mCx + (int) Math.round(R3 * Math.cos(Angle));
                    y1 = mCy - (int) Math.round(R3 * Math.sin(Angle)) + textSizeY;

                    String S = Integer.toString(mScMin + mScStep * i);
                    sTextPaint.setColor(CGraphObj.get().getColor(mColor));
                    backCan.drawText(S, x1, y1, sTextPaint);
                    // The last major tick has no minor tick after it, which would fall past the
                    // end of the scale.
                    if (i != mStepCnt) {
                        Angle = mStartAngleR - (i * 2 + 1) * StepAngleR;

                        x1 = mCx + (int) Math.round(mRadius * Math.cos(Angle));
                        y1 = mCy - (int) Math.round(mRadius * Math.sin(Angle));
                        x2 = mCx + (int) Math.round(mR1 * Math.cos(Angle));
                        y2 = mCy - (int) Math.round(mR1 * Math.sin(Angle));

                        paint.setStrokeWidth(1);
                        backCan.drawLine(x1, y1, x2, y2, paint);
                    }

                }

                // Units text goes a quarter radius above the centre in half-circle mode (the lower
                // half is cut off) and a quarter radius below it otherwise.
                int y1;
                if (isHalfCircle)
                    y1 = mCy - (mRadius >> 2) + textSizeY;
                else
                    y1 = mCy + (mRadius >> 2) + textSizeY;

                backCan.drawText(mUnits, mCx, y1, sTextPaint);

                // Work bitmap of the same size; each draw starts it from a fresh copy of the
                // background.
                mWorkBmp = Bitmap.createBitmap(mSizeX, mSizeY, Bitmap.Config.ARGB_8888);
                mWorkCanvas = new Canvas(mWorkBmp);

                // Bounds of the full circle even in half-circle mode; the inner rect is derived
                // from it via decRect with the ring width mRadius - mR1, giving the two arcs that
                // frame the limit band.
                mRectOuter = new RectF(0, 0, mSizeX, mSizeX);

                mRectInner = new RectF(mRectOuter);
                decRect(mRectInner, mRadius - mR1);

                mInitDraw = true;
            }

        }
        /**
         * Redraws only when a full repaint is asked for or one of the three inputs reports
         * Changed.
         */
        public void draw(Canvas can, boolean repaint) {
            boolean changed = mDat.Changed || mLimDat.Changed || mLimDat2.Changed;

            if(!repaint && !changed)
                return;

            float Value_obmez, Value_obmez_2, Value;

            Value_obmez = mLimDat.iValue;
            Value_obmez_2 = mLimDat2.iValue;

            // Copying the background first wipes the previous needle and band.
            mWorkCanvas.drawBitmap(mBackBmp, 0, 0, null);

            drawLimit(mWorkCanvas, repaint);

            // The float reading replaces the integer one when fFloat is positive; both limits are
            // clamped to the scale so their angles stay on the dial.
            if(mLimDat.fFloat > 0) Value_obmez = mLimDat.fValue;
            if (Value_obmez > mScMax) Value_obmez = mScMax;
            else
            if (Value_obmez < mScMin) Value_obmez = mScMin;

            if(mLimDat2.fFloat > 0) Value_obmez_2 = mLimDat2.fValue;
            if (Value_obmez_2 > mScMax) Value_obmez_2 = mScMax;
            else
            if (Value_obmez_2 < mScMin) Value_obmez_2 = mScMin;

            // Same mapping as the needle, so a smaller angle means a larger value.
            double Angle_obmez = mStartAngleR - (Value_obmez - mScMin) * mKoef;
            double Angle_obmez_2 = mStartAngleR - (Value_obmez_2 - mScMin) * mKoef;

            int arrowColor;
            if(!mDat.isAbsentData()) {
                if(mDat.fFloat > 0) Value = mDat.fValue;
                else Value = (float)mDat.iValue;

                if (Value > mScMax) Value = mScMax;
                else
                if (Value < mScMin) Value = mScMin;

                // The step is pi/512, about 0.35 degrees: the tip corners lie about 0.7 degrees
                // either side of the needle angle at radius mR1, the base corners about 11.25
                // degrees either side at radius mR10 - 1, giving a tapered needle.
                double angle_step = Math.PI / 512;
                double Angle = mStartAngleR - (Value - mScMin) * mKoef;

                Point[] pt = new Point[4];
                for (int j = 0; j < 4; j++)
                    pt[j] = new Point();

                pt[0].x = mCx + (int) Math.round(mR1 * Math.cos(Angle + 2 * angle_step));
                pt[0].y = mCy - (int) Math.round(mR1 * Math.sin(Angle + 2 * angle_step));

                pt[1].x = mCx + (int) Math.round((mR10 - 1) * Math.cos(Angle + 32 * angle_step));
                pt[1].y = mCy - (int) Math.round((mR10 - 1) * Math.sin(Angle + 32 * angle_step));

                pt[2].x = mCx + (int) Math.round((mR10 - 1) * Math.cos(Angle - 32 * angle_step));
                pt[2].y = mCy - (int) Math.round((mR10 - 1) * Math.sin(Angle - 32 * angle_step));

                pt[3].x = mCx + (int) Math.round(mR1 * Math.cos(Angle - 2 * angle_step));
                pt[3].y = mCy - (int) Math.round(mR1 * Math.sin(Angle - 2 * angle_step));

                // Angle below a limit angle means the value is above that limit: the first limit
                // wins with red, then the second with yellow, else the configured arrow colour;
                // each test applies only if its limit input is configured.
                if ((Angle < Angle_obmez) & (flag_DatNo2))
                {
                    arrowColor = mColor_Danger;
                }// блок красный
                else
                if ((Angle < Angle_obmez_2) & (flag_DatNo3))
                {
                    arrowColor = mColor_Carefully;
                } // блок жолтый
                else {
                    arrowColor = CGraphObj.get().getColor(mColorArrow);
                }

                CDraw.drawFillRectangle(mWorkCanvas, arrowColor, pt[0], pt[1], pt[2], pt[3]);
            }
            else
                arrowColor = CStateColors.get().getAbsentColor();

            // The hub is drawn after the needle so it covers the needle's base.
            sBackPaint.setColor(arrowColor);
            mWorkCanvas.drawCircle(mCx, mCy, mR10, sBackPaint);

            // Only the finished work bitmap reaches the target canvas, at the gauge's top-left
            // corner.
            can.drawBitmap(mWorkBmp, mClientRect.left, mClientRect.top, null);
        }
    }

    // Cтрелка Аналоговая шкала
    private class CDatAnalogScale extends CDat {
        /**
         * Needle sources; each entry gets its own needle, coloured by its position in the list.
         */
        private ArrayList<CDatHolder.CDatAnalog> mDat = new ArrayList<CDatHolder.CDatAnalog>();
        private int mColorArrow;
        private int mColorBack;
        private int mColor;
        private String mUnits;
        private int mScMin;
        private int mScMax;
        private int mScStep;
        private int mFontSize;
        private int mSizeX;
        private int mSizeY;
        private int mRadius;
        private int mCx;
        private int mCy;
        private int mR1;
        private int mR10;
        private double mKoef;
        private double mStartAngleR;
        private int mStepCnt;
        private Canvas mWorkCanvas;
        private Bitmap mWorkBmp;
        private Bitmap mBackBmp;
        private boolean isHalfCircle;

        private static final int VIEW_ANALOGSCALE_HALFCIRCLE = 4;

        private boolean mInitDraw;

        /**
         * Same field order as the speedometer up to the view flags, then one data number, a group
         * number, units, scale min, max, step and font size.
         */
        public CDatAnalogScale(String sPar) {
            CIniParams iniParam = new CIniParams(sPar, new String(";"));

            // the name parameter is skipped
            iniParam.getParam();

            mClientRect.left = iniParam.getParamInt(0);
            mClientRect.top = iniParam.getParamInt(0);
            mClientRect.right = mClientRect.left + iniParam.getParamInt(0);
            mClientRect.bottom = mClientRect.top + iniParam.getParamInt(0);

            mColorArrow = iniParam.getParamInt(0) - 1;
            mColorBack = iniParam.getParamInt(0) - 1;
            mColor = iniParam.getParamInt(0) - 1;
            mView = iniParam.getParamInt(0);
            int DatNo = iniParam.getParamInt(0) - 1;
            int GroupNo = iniParam.getParamInt(0);
            mUnits = iniParam.getParam();
            mScMin = iniParam.getParamInt(0);
            mScMax = iniParam.getParamInt(0);
            mScStep = iniParam.getParamInt(0);
            mFontSize = getFontSizeFromString(iniParam.getParam());

            // Only a group number of 0 adds the single datum; any other value leaves the list
            // empty, so draw shows the dial and hub without needles.
            if (GroupNo == 0) {
                mDat.add(CDatHolder.get().getAnalog(DatNo));
            }

            mInitDraw = false;
        }

        /**
         * Same dial layout and worked numbers as the speedometer's drawBack, but no limit band
         * rectangles are prepared.
         */
        public void drawBack(Canvas can) {

            if (!mInitDraw)
            {
                isHalfCircle = (mView & VIEW_ANALOGSCALE_HALFCIRCLE) > 0;
                mSizeX = mClientRect.right - mClientRect.left;
                mSizeY = mSizeX;

                if (isHalfCircle) mSizeY >>= 1;

                mCx = mSizeX >> 1;
                mCy = mSizeX >> 1;
                mRadius = mSizeX >> 1;
                mR10 = mRadius / 10;
                mR1 = mRadius - mR10;

                int R2 = mR1 - (mR10 >> 1);

                if (mScMax <= mScMin) mScMax += 100;
                if (mScStep == 0) mScStep = 10;
                if (mScStep > mScMax - mScMin) mScStep = mScMax - mScMin;
                mStepCnt = (mScMax - mScMin) / mScStep;

                String S1 = Integer.toString(mScMin);
                String S2 = Integer.toString(mScMin + mScStep * mStepCnt);
                String S0;
                if (S1.length() > S2.length())
                    S0 = S1;
                else
                    S0 = S2;

                Rect txRc = new Rect();
                sTextPaint.setTextSize(mFontSize);
                sTextPaint.getTextBounds(S0, 0, S0.length(), txRc);
                sTextPaint.setTextAlign(Paint.Align.CENTER);
                int textSizeY = txRc.height() >> 1;
                int R3 = R2 - (txRc.width() >> 1);

                double StartAngleD;
                if (isHalfCircle)
                    StartAngleD = 108.0;
                else
                    StartAngleD = 36.0;

                // Angles stay local here since no arc path needs canvas degrees; the maths start
                // and travel match the speedometer's.
                mStartAngleR = Math.PI * (270.0 - StartAngleD) / 180.0;
                double WorkDiapR = Math.PI * (360.0 - 2.0 * StartAngleD) / 180.0;
                double StepAngleR = WorkDiapR / (mStepCnt * 2);
                mKoef = WorkDiapR / (mScMax - mScMin);

                mBackBmp = Bitmap.createBitmap(mSizeX, mSizeY, Bitmap.Config.ARGB_8888);
                Canvas backCan = new Canvas(mBackBmp);

                sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
                backCan.drawCircle(mCx, mCy, mRadius, sBackPaint);

                Paint paint = new Paint();
                paint.setColor(CGraphObj.get().getColor(mColor));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                backCan.drawCircle(mCx, mCy, mRadius, paint);

                if(isHalfCircle)
                    backCan.drawLine(0, mCy, mSizeX, mCy, paint);
                paint.setStrokeWidth(1);
                backCan.drawCircle(mCx, mCy, mR1, paint);

                sTextPaint.setColor(CGraphObj.get().getColor(mColor));

                for(int i = 0; i <= mStepCnt; ++i) {
                    double Angle = mStartAngleR - i * 2 * StepAngleR;

                    int x1 = mCx + (int) Math.round(mRadius * Math.cos(Angle));
                    int y1 = mCy - (int) Math.round(mRadius * Math.sin(Angle));
                    int x2 = mCx + (int) Math.round(R2 * Math.cos(Angle));
                    int y2 = mCy - (int) Math.round(R2 * Math.sin(Angle));

                    paint.setStrokeWidth(2);
                    backCan.drawLine(x1, y1, x2, y2, paint);

                    x1 = mCx + (int) Math.round(R3 * Math.cos(Angle));
                    y1 = mCy - (int) Math.round(R3 * Math.sin(Angle)) + textSizeY;

                    String S = Integer.toString(mScMin + mScStep * i);
                    backCan.drawText(S, x1, y1, sTextPaint);

                    if(i != mStepCnt) {
                        Angle = mStartAngleR - (i * 2 + 1) * StepAngleR;

                        x1 = mCx + (int) Math.round(mRadius * Math.cos(Angle));
                        y1 = mCy - (int) Math.round(mRadius * Math.sin(Angle));
                        x2 = mCx + (int) Math.round(mR1 * Math.cos(Angle));
                        y2 = mCy - (int) Math.round(mR1 * Math.sin(Angle));

                        paint.setStrokeWidth(1);
                        backCan.drawLine(x1, y1, x2, y2, paint);
                    }
                }

                int y1;
                if (isHalfCircle)
                    y1 = mCy - (mRadius >> 2) + textSizeY;
                else
                    y1 = mCy + (mRadius >> 2) + textSizeY;
                backCan.drawText(mUnits, mCx, y1, sTextPaint);

                mWorkBmp = Bitmap.createBitmap(mSizeX, mSizeY, Bitmap.Config.ARGB_8888);
                mWorkCanvas = new Canvas(mWorkBmp);
                mInitDraw = true;
            }
        }
        /**
         * Skips the frame when no repaint is requested and no datum reports Changed.
         */
        public void draw(Canvas can, boolean repaint) {
            boolean changed = false;
            for(int i = 0; i < mDat.size(); ++i) {
                if(mDat.get(i).Changed) {
                    changed = true;
                    break;
                }
            }
            if(!repaint && !changed)
                return;

            mWorkCanvas.drawBitmap(mBackBmp, 0, 0, null);

            float Value;
            for(int i = 0; i < mDat.size(); ++i) {
                CDatHolder.CDatAnalog dat = mDat.get(i);
                // A datum with State 0 is skipped, so it draws no needle.
                if(dat.State != 0) {
                    if(dat.fFloat > 0) Value = dat.fValue;
                    else Value = (float)dat.iValue;

                    if(Value > mScMax) Value = mScMax;
                    else if(Value < mScMin) Value = mScMin;

                    double Angle = mStartAngleR - (Value - mScMin) * mKoef;

                    Point[] pt = new Point[3];
                    for(int j = 0; j < 3; j++)
                        pt[j] = new Point();

                    // Triangle needle: tip at radius mR1 on the value angle, base corners at
                    // radius mR10 - 1 a quarter turn either side of it.
                    pt[0].x = mCx + (int)Math.round(mR1 * Math.cos(Angle));
                    pt[0].y = mCy - (int)Math.round(mR1 * Math.sin(Angle));
                    pt[1].x = mCx + (int)Math.round((mR10 - 1) * Math.cos(Angle + Math.PI / 2));
                    pt[1].y = mCy - (int)Math.round((mR10 - 1) * Math.sin(Angle + Math.PI / 2));
                    pt[2].x = mCx + (int)Math.round((mR10 - 1) * Math.cos(Angle - Math.PI / 2));
                    pt[2].y = mCy - (int)Math.round((mR10 - 1) * Math.sin(Angle - Math.PI / 2));

                    // Needle i uses colour number mColorArrow + i, so several needles take
                    // consecutive palette colours.
                    CDraw.drawFillTriangle(mWorkCanvas, CGraphObj.get().getColor(mColorArrow + i),
                            pt[0], pt[1], pt[2]);
                }
            }
            // The hub uses the scale colour and is drawn last to cover where the needles meet.
            sBackPaint.setColor(CGraphObj.get().getColor(mColor));
            mWorkCanvas.drawCircle(mCx, mCy, mR10, sBackPaint);

            can.drawBitmap(mWorkBmp, mClientRect.left, mClientRect.top, null);
        }
    }
}
