/*
 * Turns one element descriptor of the form "id;params" into a drawable element: the constructor
 * reads the numeric id, builds the matching CDat subclass from the remaining text and keeps it in
 * mDat. After that, the instance passes drawBack, draw, isDrawable and switchDatByUnit straight to
 * that element. The Paint objects are static and shared by every element; the first constructor
 * call creates them, and each element sets colour and style before it draws. Switcher, limiter
 * scale, edited text and button elements are also stored in static "last created" fields as they
 * are built. Static helpers cover font scaling, rectangle shrinking, background drawing from view
 * bits, visibility tests and value-to-text formatting.
 */
package com.dorlavia.lilliput;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public class CVisualDat
{
    /**
     * Element kind codes read from the first descriptor field; ids with no case in the constructor
     * switch, such as ELEM_ID_KADR or ELEM_ID_SCROLL_LIST, get the shared no-op element.
     */
    public static final int ELEM_ID_KADR = 0;
    public static final int ELEM_ID_RECT = 1;
    public static final int ELEM_ID_TEXT = 2;
    public static final int ELEM_ID_TEXT_RECT = 3;
    public static final int ELEM_ID_SCALE = 4;
    public static final int ELEM_ID_DISCR_TEXT = 5;
    public static final int ELEM_ID_PICTURE = 6;
    public static final int ELEM_ID_DISCR_PICT = 8;
    public static final int ELEM_ID_ANALOG_TEXT = 11;
    public static final int ELEM_ID_ROUND_SCALE = 10;
    public static final int ELEM_ID_ANALOG_TABLE = 13;
    public static final int ELEM_ID_DISCR_TABLE = 15;
    public static final int ELEM_ID_SCROLL_LIST = 16;
    public static final int ELEM_ID_STATUS_BAR = 17;
    public static final int ELEM_ID_LINE_GRAPH = 20;
    public static final int ELEM_ID_TRACK_BAR = 23;
    public static final int ELEM_ID_CONNECTION = 24;
    public static final int ELEM_ID_CHECK_TAB_PICT = 25;
    public static final int ELEM_ID_AN_BIT_PICT = 26;
    public static final int ELEM_ID_OUT_COND_TEXT = 27;
    public static final int ELEM_ID_ANALOG_SCALE = 28;
    public static final int ELEM_ID_TIME_SHOW = 29;
    public static final int ELEM_ID_BURAN_SIDEVIEW = 30;
    public static final int ELEM_ID_EDITED_TEXT = 31;
    public static final int ELEM_ID_SWITCHER = 32;
    public static final int ELEM_ID_COUNTER_TEXT = 33;
    public static final int ELEM_ID_SCALE_INNER = 34;
    public static final int ELEM_ID_AN_STATE_PICT = 35;
    public static final int ELEM_ID_SCALE_INNER2_WITH_LIMITER = 36;
    public static final int ELEM_ID_SPEEDOMETRE = 38;
    public static final int ELEM_ID_LEADCABIN_TEXT = 39;
    public static final int ELEM_ID_DATE_SHOW = 40;
    public static final int ELEM_ID_SEMAPHORE = 41;
    public static final int ELEM_ID_BUTTON = 42;

    public static final int VIEW_AN_TEXT_STATE_BACKGROUND = 32;

    /**
     * Opaque ARGB colours (alpha FF); COLOR_YEL2 and COLOR_RED2 are what getLimitColor returns.
     */
    public static final int COLOR_SYGNAL = 0xFF008080;
    public static final int COLOR_SCALE1 = 0xFF008000;
    public static final int COLOR_SCALE2 = 0xFF79553D;
    public static final int COLOR_RED2 = 0xFFC00C0C;
    public static final int COLOR_YEL2 = 0xFFD4D293;
    public static final int COLOR_SYGNAL_TEXT = Color.WHITE;
    public static final int COLOR_ORANGE = 0xFFFBAD1E;

    /**
     * Multiplier applied in getFontSizeFromString, e.g. a stored size of 16 becomes 20.
     */
    public static final double FONT_SIZE_COEF = 1.25;

    public static final int FONT_STYLE_MASK_BOLD = 0x01;

// <Button>
    public static int BUTTON_TYPE_GENERAL = 1;
    public static int BUTTON_TYPE_GO_TO_KADR = 2;
    public static int BUTTON_TYPE_GO_TO_SPEC_KADR = 3;
// </Button>

    public static int sLastCreatedItemId;
    public static boolean NeedRedraw = false;
    public static boolean IsSwitchMode = false;

    /**
     * Guards the one-time creation of the shared paints in the first constructor call.
     */
    protected static boolean sIsStaticInit = false;
    /**
     * Shared by all elements, so paint state carries over between them; each drawing method must
     * set the colour, style and width it needs and restore any width it changes.
     */
    protected static Paint  sTextPaint;
    protected static Paint  sLinePaint;
    protected static Paint  sBackPaint;
    protected static Paint  sDashLinePaint;
    /**
     * Created with PorterDuff ADD, so its colour is summed with what is already on the canvas.
     */
    protected static Paint  sAddPaint;

// <Button>
    public static CDatSwitcher sLastDatSwitcher = null;
    public static CDatScaleInner2WithLimiter sLastDatScaleInner2WithLimiter = null;
    public static CDatEditedText sLastDatEditedText = null;
    public static CDatButton sLastButton = null;
// </Button>

	
    private static CDat sNullDat;

    /**
     * Assigned in every constructor branch, so the delegating methods never see it null.
     */
    private CDat mDat;

    protected static boolean sIsAlterColor = false; 
    
    public CVisualDat(String sPar)
    {
        int ElemId;

        if (!sIsStaticInit)
        {
            sTextPaint = new Paint();
            sLinePaint = new Paint();
            sBackPaint = new Paint();
            sDashLinePaint = new Paint();
            // The dash pattern only applies to stroked lines, hence STROKE.
            sDashLinePaint.setStyle(Paint.Style.STROKE);
            sAddPaint = new Paint();
            sAddPaint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.ADD));
            final int DASH_WIDTH = 10;
            // Dashes of 10 on and 10 off starting at phase 0.
            sDashLinePaint.setPathEffect(new DashPathEffect(new float[]{DASH_WIDTH, DASH_WIDTH}, 0));
            sIsStaticInit = true;
        }

        // Strip off element codeid to get extended description
        String[] Param = sPar.split(";", 2);

        // With no ';' there is no parameter part, so no element is parsed.
        if (Param.length < 2)
        {
            mDat = getNullDat();
        }
        else
        {
            // The fallback -1 matches no case, so an unparsable id ends in the default branch.
            ElemId = CTools.strToInt(Param[0], -1);

            switch (ElemId)
            {
            case ELEM_ID_RECT:
                mDat = new CDatRect(Param[1]);
                break;

            case ELEM_ID_TEXT:
                mDat = new CDatText(Param[1]);
                break;

            // Edited text, limiter scale, switcher and button branches also publish the new
            // element through their static "last" field.
            case ELEM_ID_EDITED_TEXT:
                sLastDatEditedText = new CDatEditedText(Param[1]);
                mDat = sLastDatEditedText;
                break;

            case ELEM_ID_TEXT_RECT:
                mDat = new CDatTextRect(Param[1]);
                break;

            case ELEM_ID_SCALE:
                mDat = new CDatScale(Param[1]);
                break;

            case ELEM_ID_SCALE_INNER:
                mDat = new CDatScaleInner(Param[1]);
                break;

            case ELEM_ID_SCALE_INNER2_WITH_LIMITER:
                sLastDatScaleInner2WithLimiter = new CDatScaleInner2WithLimiter(Param[1]);
                mDat = sLastDatScaleInner2WithLimiter;
                break;

            case ELEM_ID_ANALOG_TEXT:
                mDat = new CDatAnalogText(Param[1]);
                break;

            case ELEM_ID_DISCR_TEXT:
                mDat = new CDatDiskrText(Param[1]);
                break;

            case ELEM_ID_ANALOG_TABLE:
                mDat = new CDatAnalogTable(Param[1]);
                break;

            case ELEM_ID_DISCR_TABLE:
                mDat = new CDatDiskrTable(Param[1]);
                break;

            case ELEM_ID_TRACK_BAR:
                mDat = new CDatTrackBar(Param[1]);
                break;

            case ELEM_ID_SWITCHER:
                sLastDatSwitcher = new CDatSwitcher(Param[1]);
                mDat = sLastDatSwitcher;
                break;

            case ELEM_ID_COUNTER_TEXT:
                mDat = new CDatCounterText(Param[1]);
                break;

            case ELEM_ID_ANALOG_SCALE:
                mDat = new CDatAnalogScale(Param[1]);
                break;

            case ELEM_ID_SPEEDOMETRE:
                mDat = new CDatSpeedometre(Param[1]);
                break;

            case ELEM_ID_AN_STATE_PICT:
                mDat = new CDatAnalogStatePicture(Param[1]);
                break;

            case ELEM_ID_DISCR_PICT:
                mDat = new CDatDiskrPicture(Param[1]);
                break;

            case ELEM_ID_TIME_SHOW:
                mDat = new CDatWatch(Param[1]);
                break;

            case ELEM_ID_DATE_SHOW:
                mDat = new CDatDate(Param[1]);
                break;

            case ELEM_ID_SEMAPHORE:
                mDat = new CDatSemaphore(Param[1]);
                break;

            case ELEM_ID_LEADCABIN_TEXT:
                mDat = new CDatLeadCabinText(Param[1]);
                break;

            case ELEM_ID_PICTURE:
                mDat = new CDatPicture(Param[1]);
                break;

            case ELEM_ID_BUTTON:
                sLastButton = new CDatButton(Param[1]);
                mDat = sLastButton;
                break;

            default:
                mDat = getNullDat();
                break;
            }

            sLastCreatedItemId = ElemId;
        }
    }

    /**
     * An unparsable or non-positive size becomes 10 before scaling, and the result is rounded: "8"
     * gives 10, "" gives 10 then 12.5, which rounds to 13.
     */
    public static int getFontSizeFromString(String S)
    {
        int TmpSize;

        TmpSize = CTools.strToInt(S, 0);
        if (TmpSize <= 0)
        {
            TmpSize = 10;
        }

        return (int) Math.round((double) TmpSize * FONT_SIZE_COEF);
    }

    /**
     * Integer multiply first, then divide by 12.5, the size that getFontSizeFromString yields for
     * the default 10; so a size-12.5 font returns the value unchanged, and value 10 with fontSize
     * 15 gives 150 / 12.5 = 12.
     */
    public static int normToFontSize(int value, int fontSize)
    {
        return (int) Math.round(value * fontSize / 12.5);
    }

    /**
     * Picks the format in a fixed order: state 0 first, then FormA 41 and 49, and only then fFloat
     * decides the digits; String.format uses the default locale, so the decimal separator can
     * differ.
     */
    private static String getTextValueA(CDatHolder.CDatAnalog dat, CDatHolder.CDatValueAnalog datValue, boolean isHex)
    {
        String S = "";

        Log.d("NITKA",
                "getTextValueA byte value " + Integer.toString(datValue.Byte) + " " + Integer.toString(datValue.iValue));

        if (datValue.State == 0)
        {
            S = "--";
        }
        else if (dat.FormA == 41)
        {
            // Reads the first PdDi entry, so for FormA 41 the list must hold at least one item.
            if ((dat.PdDi.get(0).State != 0) && (dat.PdDi.get(0).iValue > 0))
            {
                // Values above 2 are shown shifted down by 2, e.g. 5 shows "3"; a negative value
                // matches no case below and leaves the empty string.
                if (datValue.iValue > 2)
                {
                    S = String.format("%d", Integer.valueOf(datValue.iValue - 2));
                }
                else
                {
                    switch (datValue.iValue)
                    {
                    case 0:
                        S = "0";
                        break;

                    case 1:
                        S = CGeneral.resources.getString(R.string.str_kontr_pos_1);
                        break;

                    case 2:
                        S = CGeneral.resources.getString(R.string.str_kontr_pos_2);
                        break;

                    default:
                        break;
                    }
                }
            }
            else if (CIsdInfo.get().SysVersion == CIsdInfo.ISDVER_BURAN_M)
            {
                S = "-";
            }
            else
            {
                S = String.format("%d", Integer.valueOf(datValue.iValue));
            }
        }
        else if (dat.FormA == 49)
        {
            // Low 28 bits hold the value in 1/10000 units, high 4 bits select the direction letter
            S = String.format("%.4f", Float.valueOf((datValue.iValue & 0xfffffff) / 10000.0F));
            switch ((datValue.iValue >> 28) & 0xf)
            {
            case 1:
                S = S + " W";
                break;

            case 2:
                S = S + " E";
                break;

            case 4:
                S = S + " S";
                break;

            case 8:
                S = S + " N";
                break;

            default:
                break;
            }
        }
        else if (dat.fFloat == 0)
        {
            if (!isHex)
            {
                S = String.format("%d", Integer.valueOf(datValue.iValue));
            }
            else
            {
                // Negative values print in two's complement, e.g. -1 gives "FFFFFFFF".
                S = String.format("%X", Integer.valueOf(datValue.iValue));
            }
        }
        else if (dat.fFloat == 1)
        {
            S = String.format("%.1f", Float.valueOf(datValue.fValue));
        }
        else if (dat.fFloat == 2)
        {
            S = String.format("%.2f", Float.valueOf(datValue.fValue));
        }
        else
        {
            S = String.format("%.3f", Float.valueOf(datValue.fValue));
        }

        return S;
    }

    public void switchDatByUnit(boolean isSecondUnit)
    {
        mDat.switchDatByUnit(isSecondUnit);
    }

    public void drawBack(Canvas can)
    {
        mDat.drawBack(can);
    }

    public void draw(Canvas can, boolean repaint)
    {
        mDat.draw(can, repaint);
    }

    public boolean isDrawable()
    {
        return mDat.isDrawable();
    }

    /**
     * Created on first need and then reused by every instance that needs a no-op element.
     */
    private CDat getNullDat()
    {
        if (sNullDat == null)
        {
            sNullDat = new CDat();
        }

        return sNullDat;
    }

    /**
     * CDatButton, CDatRect and CDatPicture never assign mParentNo, so for them this returns 0.
     */
    public int getParentNo()
    {
        return mDat.mParentNo;
    }

    /**
     * Links the wrapped elements, not the wrappers; the parent's mVisible is what
     * checkParentVisible reads.
     */
    public void setParent(CVisualDat parent)
    {
        mDat.mParent = parent.mDat;
    }

    /**
     * Moves each edge inward by one, e.g. (0,0,10,10) becomes (1,1,9,9); the overloads move by
     * offs, and a negative offs grows the rectangle.
     */
    protected static void decRect(Rect rc)
    {
        rc.left++;
        rc.right--;
        rc.top++;
        rc.bottom--;
    }

    protected static void decRect(Rect rc, int offs)
    {
        rc.left += offs;
        rc.right -= offs;
        rc.top += offs;
        rc.bottom -= offs;
    }

    protected static void decRect(RectF rc, int offs)
    {
        rc.left += offs;
        rc.right -= offs;
        rc.top += offs;
        rc.bottom -= offs;
    }

    protected static void drawGeneralBack(Canvas can, int Op, Rect Rc, int ColorFrame, int ColorBack)
    {
        // Only the low two bits count: 1 frame, 2 fill, 3 both, 0 nothing; e.g. Op 6 gives 2 and
        // draws a solid fill.
        switch (Op & 3)
        {
        case 1:
            CDraw.drawFrame(can, Rc, ColorFrame);
            break;

        case 2:
            CDraw.drawSolidRect(can, Rc, ColorBack);
            break;

        case 3:
            CDraw.drawFrameRect(can, Rc, ColorFrame, ColorBack);
            break;

        // View = 0 and others
        default:
            break;

        }
    }

    protected static boolean checkVisible(CDatHolder.CDatDiskr dat)
    {
        // A missing flag means visible; otherwise the value must be positive and the state neither
        // 0 nor 5.
        return ((dat == null) || ((dat.iValue > 0) && (dat.State != 0) && (dat.State != 5)));
    }

    protected static boolean checkParentVisible(CDat dat)
    {
        // A missing parent counts as visible.
        return ((dat == null) ? true : dat.mVisible);
    }

    protected static String getNText(String text, int npos)
    {
        String Str;
        // String.split drops trailing empty parts, so "a/b/" has two entries and npos 2 returns
        // "".
        String[] Values = text.split("/");

        // The list may contain fewer elements than npos
        if ((npos >= 0) && (npos < Values.length))
        {
            Str = Values[npos];
        }
        else
        {
            Str = "";
        }

        return Str;
    }

    protected static int getLimitColor(int limitcol)
    {
        boolean isYellow;

        // Codes 1 and 2 both map to yellow; any other code, 0 included, gives red.
        isYellow = limitcol == 1;
        if (!isYellow)
        {
            isYellow = limitcol == 2;
        }

        return isYellow ? COLOR_YEL2 : COLOR_RED2;
    }

// <Button>
    public class CDatButton extends CDat
    {

        /**
         * Replaced on first drawBack by a sixth of the width, e.g. width 60 gives 10.
         */
        private int mEdgeRadius = 5;

// <PushControl>
        // After push() the button draws itself pushed on the next frame and normal on the one after
        private int mPushedCnt = 0;
        /**
         * Makes initDraw run only once, on the first drawBack.
         */
        private boolean mInitDraw = false;
        /**
         * While true, drawBack swaps the background and text colours.
         */
        private boolean mIsPushedState = false;
// </PushControl>
        private String mText;
        private int mFontSize;
        private int mType;
        private int mTag;
        private int mColorFrame;
        private int mColorBack;
        private int mColorText;

        public CDatButton(String sPar)
        {
            // Param string (dat_id skipped, ';' separation):
            // x, y, w, h, op, c-back, c-frame, c-text, text, fnt, type, tag

            CIniParams par = new CIniParams(sPar, ";");

            // The first field read is discarded before x is read.
            par.getParam();

            // Get client rect
            mClientRect.left = par.getParamInt(0);
            mClientRect.top = par.getParamInt(0);
            // Width and height fields become right and bottom edges, e.g. x 10 with w 50 gives
            // right 60.
            mClientRect.right = mClientRect.left + par.getParamInt(0);
            mClientRect.bottom = mClientRect.top + par.getParamInt(0);

            mView = par.getParamInt(0);

            // Get color
            mColorBack = par.getParamInt(0) - 1;
            mColorFrame = par.getParamInt(0) - 1;
            mColorText = par.getParamInt(0) - 1;

            // Get text
            mText = par.getParam();

            // Get font size
            mFontSize = CVisualDat.getFontSizeFromString(par.getParam());

            // Get button type
            mType = par.getParamInt(0);

            // Get button tag
            mTag = par.getParamInt(-1);
        }

// <PushControl>
        @Override
        public void draw(Canvas can, boolean repaint)
        {
            // Trace after push(): the next non-repaint draw sees 2, paints the swapped colours and
            // leaves 1; the one after paints normal colours and leaves 0; later frames draw
            // nothing here.
            if (!repaint)
            {
                if (mPushedCnt > 0)
                {
                    if (mPushedCnt == 2)
                    {
                        mIsPushedState = true;
                    }
                    drawBack(can);
                    // Cleared at once so that any other drawBack call paints normal colours.
                    mIsPushedState = false;
                    mPushedCnt--;
                }

            }
            else
            {
                // A repaint cancels any pending pushed or restore frame.
                mPushedCnt = 0;
            }
        }

        private void initDraw()
        {
            int w = mClientRect.width();
            // Integer division, so widths under 6 give a square corner.
            mEdgeRadius = w / 6;

            mInitDraw = true;
        }

        public void push()
        {
            // Starts the two-frame sequence that draw plays out.
            mPushedCnt = 2;
        }

// </PushControl>
        @Override
        public void drawBack(Canvas can)
        {
            RectF rcf;
            int textColor;
            int backColor;

            // The radius depends on the client rect, which the constructor has already filled.
            if (!mInitDraw)
            {
                initDraw();
            }

            if ((!mIsPushedState))
            {
                backColor = CGraphObj.get().getColor(mColorBack);
                textColor = CGraphObj.get().getColor(mColorText);
            }
            else
            {
                backColor = CGraphObj.get().getColor(mColorText);
                textColor = CGraphObj.get().getColor(mColorBack);
            }

            // Built from the client rect on every call because drawRoundRect needs a RectF.
            rcf = new RectF(mClientRect);

            sBackPaint.setColor(backColor);
            sBackPaint.setStyle(Paint.Style.FILL);
            can.drawRoundRect(rcf, mEdgeRadius, mEdgeRadius, sBackPaint);

            sLinePaint.setColor(CGraphObj.get().getColor(mColorFrame));
            sLinePaint.setStyle(Paint.Style.STROKE);
            // The frame uses a 2 px stroke, then the shared paint is put back to 1 so other
            // elements are not affected.
            sLinePaint.setStrokeWidth(2.f);
            can.drawRoundRect(rcf, mEdgeRadius, mEdgeRadius, sLinePaint);
            sLinePaint.setStrokeWidth(1);
            
            // Draw text
            sTextPaint.setColor(textColor);
            // Centred alignment sets x as the text centre for the shared text paint.
            sTextPaint.setTextAlign(Paint.Align.CENTER);
            sTextPaint.setTextSize(mFontSize);
            CDraw.drawTextRect(can, mText, mClientRect, sTextPaint, 
            		null, false, true, 0, true);
        }

        public int getTag()
        {
            return mTag;
        }

        /**
         * Returns the op field read from the descriptor.
         */
        public int getFlag()
        {
            return mView;
        }

        public int getType()
        {
            return mType;
        }
    }
// </Button>

    private class CDatRect extends CDat
    {
        private int mColorFrame;
        private int mColorBack;

        /**
         * Frame colour comes before background here, the opposite of the button's order.
         */
        public CDatRect(String sPar)
        {
            // Param string (dat_id skipped, ';' separation):
            // x, y, w, h, ck-frame, ck-back, op

            CIniParams par = new CIniParams(sPar, ";");

            // As for the button, the first field is skipped.
            par.getParam();

            // Get client rect
            mClientRect.left = par.getParamInt(0);
            mClientRect.top = par.getParamInt(0);
            mClientRect.right = mClientRect.left + par.getParamInt(0);
            mClientRect.bottom = mClientRect.top + par.getParamInt(0);

            // Get color
            mColorFrame = par.getParamInt(0) - 1;
            mColorBack = par.getParamInt(0) - 1;

            // Type of draw (frame/back)
            mView = par.getParamInt(0);
        }

        /**
         * Draws everything in the background pass; draw stays the no-op from CDat.
         */
        @Override
        public void drawBack(Canvas can)
        {
            CVisualDat.drawGeneralBack(can, mView, mClientRect, mColorFrame, mColorBack);
        }
    }

    private class CDatPicture extends CDat
    {
        /**
         * Stored one lower than in the descriptor, so 0 there becomes -1.
         */
        private int mPictNo;

        public CDatPicture(String sPar)
        {
            int TmpValue;

            // Param string (dat_id skipped, ';' separation):
            // x, y, w, h, (unused), op, PictNo

            CIniParams par = new CIniParams(sPar, ";");

            // Used as the fallback for every field, so missing values read as 0.
            TmpValue = 0;
            par.getParam();

            // Get client rect
            mClientRect.left = par.getParamInt(TmpValue);
            mClientRect.top = par.getParamInt(TmpValue);
            mClientRect.right = mClientRect.left + par.getParamInt(TmpValue);
            mClientRect.bottom = mClientRect.top + par.getParamInt(TmpValue);

            // Reads and discards the unused field so that op and picture number line up.
            par.getParamInt(TmpValue);

            mView = par.getParamInt(TmpValue);

            mPictNo = par.getParamInt(TmpValue) - 1;
        }

        /**
         * mView is parsed but does not affect this drawing.
         */
        @Override
        public void drawBack(Canvas can)
        {
            CDraw.drawPict(can, mClientRect, mPictNo, 0, 0);
        }
    }

    /**
     * Base element with empty drawing and unit switching and always drawable; it is also what
     * sNullDat holds, so unknown ids draw nothing.
     */
    private class CDat
    {
        protected static final int TH_CAPT = 14;
        protected static final int TEXT_H2 = 6;
        protected static final int TEXT_H3 = 12;
        protected static final int SC_WIDTH_MIN = 18;
        protected static final int SC_WIDTH_OUT_MIN = 54;
        protected static final int TH_AH = 17;
        protected static final int TH_NEXT = 3;

        /**
         * Allocated empty in the constructor; subclasses fill it from their descriptors.
         */
        protected Rect mClientRect;
        protected CDat mParent;
        protected String mName;
        protected int mParentNo;
        protected int mView;
        /**
         * Defaults to false, which checkParentVisible reports for any parent that never sets it.
         */
        protected boolean mVisible;

        public CDat()
        {
            mParent = null;
            mClientRect = new Rect();
        }

        public void drawBack(Canvas can)
        {
        }

        public void draw(Canvas can, boolean repaint)
        {
        }

        /**
         * Rect.contains includes the left and top edges but not the right and bottom ones.
         */
        public boolean isHit(int x, int y)
        {
            return mClientRect.contains(x, y);
        }

        public void switchDatByUnit(boolean isSecondUnit)
        {
        }

        public boolean isDrawable()
        {
            return true;
        }
    }
}
