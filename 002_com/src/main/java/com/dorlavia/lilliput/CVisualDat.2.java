/*
 * Draws panel elements on an Android Canvas: a five-light signal column, a two-position switch, a
 * numeric text field and a slider. Each element is built from a semicolon-separated parameter
 * string and bound to data sources taken from CDatHolder or CEditedDatHolder. The common base
 * holds the element's rectangle, appearance bits and saved visibility. drawBack paints the static
 * background, and draw paints the changing part, either on a full repaint or when a source reports
 * a change. All elements share three static Paint objects, so each drawing step sets its own
 * colour and style and puts stroke width back to 1.
 */
package com.dorlavia.lilliput;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class CVisualDat {

    /**
     * Shared by every switch element: while false, CDatSwitcher.draw paints nothing, so switches
     * show only in switching mode.
     */
    public static boolean IsSwitchMode = false;

    /**
     * Shared by all elements, so any colour, style or stroke width set here carries over to the
     * next element drawn; that is why every drawing routine sets them before use and resets stroke
     * width to 1 afterwards.
     */
    protected static Paint sLinePaint;
    protected static Paint sTextPaint;
    protected static Paint sBackPaint;
    /**
     * Holds no element itself; each subclass declares its own mDat field for its data source,
     * which hides this one.
     */
    private CDat mDat;

    private class CDat {
        protected static final int TH_CAPT = 14;
        protected static final int TH_AH = 17;
        protected static final int TH_NEXT = 3;
        protected static final int SC_WIDTH_MIN = 18;
        protected static final int SC_WIDTH_OUT_MIN = 3 * SC_WIDTH_MIN;

        protected static final int TEXT_H2 = 6;
        protected static final int TEXT_H3 = 12;

        protected Rect mClientRect;
        protected int mView;        // внешний вид
        protected CDat mParent = null;
        protected String mName;
        protected boolean mVisible; // сохраненное состояние видимости объекта
        protected int mParentNo;        // 1-индекс родительского объекта

        public CDat() {
            mClientRect = new Rect();
        }

        public void drawBack(Canvas can) {
        }
        public void draw(Canvas can, boolean repaint) {
        }

        /**
         * Hit testing uses the client rectangle as read from the parameters, not the rectangle
         * shrunk for text or signals.
         */
        public boolean isHit(int X, int Y) {
            return mClientRect.contains(X, Y);
        }

        // переключение источников данных при смене блока
        public void switchDatByUnit(boolean isSecondUnit) {}

        /**
         * Признак разрешенности вывода объектов (в Android всегда true)
         */
        public boolean isDrawable() {
            return true;}
    }

    /**
     * A vertical column of five round signals inside a rounded frame, one per discrete source. Its
     * layout is computed lazily on the first drawBack, and drawBack also refreshes mVisible, which
     * drawSygnal checks, so drawBack has to run before draw.
     */
    private class CDatSemaphore extends CDat {
        private static final int DAT_COUNT = 5; // количество источников сведений

        private CDatHolder.CDatDiskr[] mDat;
        /**
         * When null (parameter value 0 after the minus-one conversion gives -1), visibility is
         * decided by checkVisible with a null argument.
         */
        private CDatHolder.CDatDiskr mVisibilityDat;    // датчик, определяющий видимость объекта

        private int mColorFrame;
        private float mSygPosX;
        private float[] mSygPosY;
        private float mSygRadius;       // радиус сигнала

        private Rect[] mSygnalRect;             // массив с координатами сигналов
        private int mEdgeRadius = 5;            // радиус скругления краев окна
        private boolean mInitDraw = false;
        private int mColorBack;
        private int mColorOff;      // цвет выкл
        private int mColorAbsent;   // цвет Нет данных
        private int mColorRed;
        private int mColorYellow;
        private int mColorGreen;
        private int mColorWhite;

        public CDatSemaphore(final String sPar) {
            super();

            CIniParams Params = new CIniParams(sPar, ";");
            // Each bare getParam call skips one field, keeping the read position aligned with the
            // fixed field order of the string.
            Params.getParam();
            mClientRect.left = Params.getParamInt(0);
            mClientRect.top = Params.getParamInt(0);
            mClientRect.right = mClientRect.left + Params.getParamInt(0);
            mClientRect.bottom = mClientRect.top + Params.getParamInt(0);
            mView = Params.getParamInt(0);
            mView = 3;
            // Colour numbers in the string are 1-based and are stored 0-based here;
            // CGraphObj.getColor resolves them when drawing.
            mColorBack = Params.getParamInt(0)-1;
            mColorFrame = Params.getParamInt(0)-1;
            Params.getParam();
            Params.getParam();
            mDat = new CDatHolder.CDatDiskr[DAT_COUNT];
            CDatHolder ds = CDatHolder.get();
            // Reads five source numbers in a row; the order fixes which signal colour each source
            // gets in drawSygnal (0 red, 1 two-colour, 2 yellow, 3 green, 4 white).
            for (int i = 0; i < DAT_COUNT; i++)
                mDat[i] = ds.getDiskr(Params.getParamInt(0)-1);

            // получим индекс датчика, определяющего видимость объекта
            int DatNo = Params.getParamInt(0)-1;
            // A visibility number of 0 in the string becomes -1 here and leaves the element with
            // no visibility source.
            if(DatNo >= 0)
                mVisibilityDat = CDatHolder.get().getDiskr(DatNo);
            else
                mVisibilityDat = null;
        }

        /**
         * Sets the fixed signal colours and splits the inner rectangle into five equal horizontal
         * bands, one circle centred in each.
         */
        private void initDraw() {
            mColorOff = Color.GRAY;      // сигнал выключен
            mColorAbsent = Color.BLUE;    // не обновляемый сигнал
            mColorRed = Color.RED;
            mColorYellow = Color.YELLOW;
            mColorGreen = Color.GREEN;
            mColorWhite = Color.WHITE;

            // расчитаем элементы с учетом количества сигналов
            mSygnalRect = new Rect[DAT_COUNT];
            mSygPosY = new float[DAT_COUNT];

            int WidthY = mClientRect.width();
            mEdgeRadius = WidthY / 6;
            Rect Rct = new Rect(mClientRect);
            decRect(Rct, 2);

            // Worked example: if the shrunk rectangle is 56 wide and 240 high, each band is 240 /
            // 5 = 48 high and each circle box is 48 * 9 / 10 = 43 (integer division).
            int DatWidth = Rct.height() / DAT_COUNT;
            int DatrSize = DatWidth * 9/10;
            // With those numbers, the horizontal margin is (56 - 43) >> 1 = 6, and the first box
            // starts (48 - 43) >> 1 = 2 pixels below the band top, so each box is centred in its
            // band.
            int hMargin = (Rct.width() - DatrSize) >> 1;
            int DatLeft = Rct.left + hMargin;
            int DatRight = DatLeft + DatrSize;
            int DatTop = Rct.top + ((DatWidth - DatrSize) >> 1);

            mSygPosX = Rct.centerX();
            // Radius is half the box size, 43 >> 1 = 21 in the example, so the 2-pixel stroke
            // drawn later stays almost inside the box.
            mSygRadius = DatrSize >> 1;

            // DatTop advances by a whole band per step, so the five boxes stack with equal gaps
            // and never overlap.
            for (int i = 0; i < DAT_COUNT; i++, DatTop += DatWidth) {
                mSygnalRect[i] = new Rect(DatLeft, DatTop, DatRight, DatTop + DatrSize);
                mSygPosY[i] = mSygnalRect[i].centerY();
            }
            mInitDraw = true;
        }

        @Override
        public void drawBack(Canvas can) {
            if (!mInitDraw) initDraw();

            // Visibility is re-evaluated on every background pass; drawSygnal reads this saved
            // value rather than querying the source again.
            mVisible = checkVisible(mVisibilityDat);
            if (mVisible)
            {
                RectF rf = new RectF(mClientRect);
                sBackPaint.setColor(CGraphObj.get().getColor(this.mColorBack));
                sBackPaint.setStyle(Paint.Style.FILL);
                can.drawRoundRect(rf, mEdgeRadius, mEdgeRadius, sBackPaint);
                sLinePaint.setColor(CGraphObj.get().getColor(this.mColorFrame));
                sLinePaint.setStyle(Paint.Style.STROKE);
                // The frame is stroked over the filled rounded rectangle with the same corner
                // radius, giving a 2-pixel border.
                sLinePaint.setStrokeWidth(2);
                can.drawRoundRect(rf, mEdgeRadius, mEdgeRadius, sLinePaint);
                sLinePaint.setStrokeWidth(1);
            }
        }

        @Override
        public void draw(Canvas can, boolean repaint) {
            for (int i=0; i < DAT_COUNT; i++)
            {
                // Without repaint, only signals whose source has Changed set are redrawn, which
                // leaves the other circles as they were on the canvas.
                if (repaint || mDat[i].Changed)
                    drawSygnal(can, i);
            }
        }

        /**
         * Draws signal 1 as a circle split horizontally: the upper half uses the current colours
         * and the lower half uses the new ones. For example, a set signal shows red above and
         * yellow below, with the frame colour as its outline.
         */
        private void drawSygnal2(Canvas can, int index){
            int CurColorCenter, CurColorFrame, NewColorCenter, NewColorFrame;

            if (mDat[index].isAbsentData())
            {
                // сигнал не обновлялся
                CurColorCenter = NewColorCenter = mColorAbsent;
                CurColorFrame = mColorRed;
                NewColorFrame = mColorYellow;
            }
            else if (mDat[index].isSet())
            {
                // сигнал установлен
                CurColorCenter = mColorRed;
                NewColorCenter = mColorYellow;
                CurColorFrame = NewColorFrame = CGraphObj.get().getColor(this.mColorFrame);
            }
            else
            {
                // сигнал не установлен
                CurColorCenter = NewColorCenter = mColorOff;
                CurColorFrame = mColorRed;
                NewColorFrame = mColorYellow;
            }
            sBackPaint.setStyle(Paint.Style.FILL);
            sLinePaint.setStyle(Paint.Style.STROKE);
            sLinePaint.setStrokeWidth(2);

            // рисуем верхнюю и нижнюю половины двухцветного сигнала
            Rect NewClip = new Rect(mSygnalRect[index]);
            // The upper clip is widened one pixel to the left and top so the outline stroke on
            // those edges is not cut off; its bottom stops at the box's vertical centre.
            NewClip.left--; NewClip.top--;NewClip.bottom = mSygnalRect[index].centerY();
            // Each half is drawn between save and restore so its clip does not narrow the drawing
            // of the other half or of later elements.
            can.save();
            can.clipRect(NewClip);
            sBackPaint.setColor(CurColorCenter);
            can.drawCircle(mSygPosX,mSygPosY[index], mSygRadius, sBackPaint);
            sLinePaint.setColor(CurColorFrame);
            can.drawCircle(mSygPosX,mSygPosY[index], mSygRadius, sLinePaint);
            // The lower half reuses the widened left edge and runs from the centre to the box
            // bottom.
            NewClip.top = mSygnalRect[index].centerY();
            NewClip.bottom = mSygnalRect[index].bottom;
            can.restore();
            can.save();
            can.clipRect(NewClip);
            sBackPaint.setColor(NewColorCenter);
            can.drawCircle(mSygPosX, mSygPosY[index], mSygRadius, sBackPaint);
            sLinePaint.setColor(NewColorFrame);
            can.drawCircle(mSygPosX, mSygPosY[index], mSygRadius, sLinePaint);
            can.restore();
            sLinePaint.setStrokeWidth(1);
        }

        /**
         * Signal colour is chosen by position. Missing data gives a blue fill with a coloured
         * outline. A set signal gets a coloured fill with the frame-colour outline. A clear signal
         * gets a grey fill with a coloured outline.
         */
        private void drawSygnal(Canvas can, int index) {
            if (!mVisible)  return;
            // Index 1 is handed to the two-colour routine and never reaches the colour switch
            // below.
            if (index == 1) {
                drawSygnal2(can, index);
                return;
            }

            // The initial value applies only to an index with no case in the switch.
            int CurColor = mColorAbsent;
            switch (index) {
                case 0: CurColor = mColorRed;    break;
                case 2: CurColor = mColorYellow;    break;
                case 3: CurColor = mColorGreen;    break;
                case 4: CurColor = mColorWhite;    break;
            }

            int OuterSide, BrushColor;
            if (mDat[index].isAbsentData())
            {
                // сигнал не обновлялся
                BrushColor = mColorAbsent;
                OuterSide = CurColor;
            }
            else if (mDat[index].isSet())
            {
                // сигнал установлен
                BrushColor = CurColor;
                OuterSide = CGraphObj.get().getColor(mColorFrame);
            }
            else
            {
                // сигнал не установлен
                BrushColor = mColorOff;
                OuterSide = CurColor;
            }
            sBackPaint.setColor(BrushColor);
            sBackPaint.setStyle(Paint.Style.FILL);
            can.drawCircle(mSygPosX,mSygPosY[index], mSygRadius, sBackPaint);
            sLinePaint.setColor(OuterSide);
            sLinePaint.setStyle(Paint.Style.STROKE);
            sLinePaint.setStrokeWidth(2);
            can.drawCircle(mSygPosX,mSygPosY[index], mSygRadius, sLinePaint);
            // Stroke width goes back to 1 because the paint is shared with every other element.
            sLinePaint.setStrokeWidth(1);
        }

    }

    // -------------------------------------------------------
    //               Переключатель двухпозиционный
    // -------------------------------------------------------
    // Индекс картинки: бит 0 - включен, бит 1 - выбран
    // -------------------------------------------------------
    public class CDatSwitcher extends CDat {

        /**
         * Its value is written by doSwitch and reset when mDat is not null; the constructor may
         * leave it null if getDat returns null.
         */
        CEditedDatHolder.CEditedDat mDat;

        private int mOldIndex;
        private int mColorBack;
        public boolean Selected;
        private boolean mIsOn;
        /**
         * Picture numbers indexed by state: bit 0 is on, bit 1 is selected, so 0 is off, 1 on, 2
         * off and selected, 3 on and selected.
         */
        private int[] mPic;

        public CDatSwitcher(final String sPar) {
            super();

            CIniParams Params = new CIniParams(sPar, ";");
            Params.getParam();
            // считываем положение-размер
            mClientRect.left = Params.getParamInt(0);
            mClientRect.top = Params.getParamInt(0);
            mClientRect.right = mClientRect.left + Params.getParamInt(0);
            mClientRect.bottom = mClientRect.top + Params.getParamInt(0);
            mColorBack = Params.getParamInt(0)-1;
            mView = Params.getParamInt(0);

            // считаем тег элемента редактирования
            Params.getParam();
            mDat = CEditedDatHolder.get().getDat(Params.getParamInt(0)-1);

            // теперь номера битовых массивов
            int BitsCount = 5;
            mPic = new int[BitsCount];
            // Reads four picture numbers, one for each state index 0 to 3 that draw can produce.
            for (int i = 0; i < BitsCount-1; i++)
                mPic[i] = Params.getParamInt(0)-1;

            // помечаем выключенным
            Selected = false;
            mIsOn = false;
        }

        @Override
        public void draw(Canvas can, boolean repaint) {
            // рисуем только в режиме переключения
            if(!IsSwitchMode) return;

            // узнаем требуемую битмапу
            int NewIndex = mIsOn ? 1 : 0;
            // Example: on and selected gives 1 + 2 = 3.
            if (Selected) NewIndex += 2;
            // mOldIndex starts at 0, so without repaint an off, unselected switch is not painted
            // until the first full repaint.
            if(!repaint && (NewIndex == mOldIndex)) return;

            // рисуем выбранную битмапу
            CDraw.drawPict(can, mClientRect, mPic[NewIndex], 0, mColorBack);
            mOldIndex = NewIndex;
        }

        // ------------------------------------------------
        // смена состояния логической кнопки при нажатии
        // ------------------------------------------------
        public void doSwitch() {
            // The local state flips first and is then pushed to the edited source, so the two stay
            // in step after each press.
            mIsOn = !mIsOn;
            if (mDat != null)
                mDat.SetValue(mIsOn);
        }

        public void reset() {
            mIsOn = false;
            if (mDat != null)
                mDat.SetValue(mIsOn);
        }
    }

    // -------------------------------------------------------
    //                          Текстовый элемент
    // -------------------------------------------------------
    // Внешний вид: бит 0 - рамка, бит 1 - влево, бит 2 - вправо,
    // бит 4 - шестнадцатеричный вывод
    // -------------------------------------------------------
    private class CDatCounterText extends CDat {
        CDatHolder.CDatCounter mDat;
        private int mTextSpace;

        private int mFontSize;         // размер шрифта
        private int mColor;              // цвет рамки
        private int mColorBack;          // цвет прямоугольника подложки под строку
        private Rect mTextRect;    // расчетный прямоугольник для текста

        public CDatCounterText(final String sPar) {
            super();
            CIniParams Params = new CIniParams(sPar, ";" );
            Params.getParam();
            // считываем положение-размер
            mClientRect.left = Params.getParamInt(0);
            mClientRect.top = Params.getParamInt(0);
            mClientRect.right = mClientRect.left + Params.getParamInt(0);
            mClientRect.bottom = mClientRect.top + Params.getParamInt(0);
            mColor = Params.getParamInt(0)-1;
            mColorBack = Params.getParamInt(0)-1;
            mView = Params.getParamInt(0);
            mTextSpace = Params.getParamInt(0);

            // считаем тег источника данных
            Params.getParam();
            mDat = CDatHolder.get().getCounter( Params.getParamInt(0)-1 );

            // The font size comes from a text field converted by getFontSizeFromString, not from a
            // plain integer.
            mFontSize = getFontSizeFromString( Params.getParam());
            mParentNo = Params.getParamInt(0);
            Params.getParam();
            Params.getParam();

            // The text rectangle starts equal to the client rectangle and is shrunk only when bit
            // 0 (frame) is set, so the text does not cover the frame.
            mTextRect = new Rect(mClientRect);

            // двигаем прямоугольник вглубь при необходимости
            if((mView & 1) > 0) decRect(mTextRect);
        }

        @Override
        public void drawBack(Canvas can) {
            // проверяем видимость и рисуем рамку
            mVisible = checkParentVisible(mParent);
            // No frame is drawn when hidden or when bit 0 is clear; the background behind the text
            // is painted later by drawTextRect.
            if ((!mVisible) || ((mView & 1) == 0)) return;
            CDraw.drawFrame(can, mClientRect, mColor);
        }

        @Override
        public void draw(Canvas can, boolean repaint) {
            // While the parent is hidden, the element only records itself as invisible and paints
            // nothing.
            if(!checkParentVisible(mParent))
            {
                mVisible = false;
                return;
            }
            // On the first pass after becoming visible again, the frame is redrawn and the text is
            // forced out even if the value has not changed, since the area may have been left
            // empty.
            if(!mVisible)
            {
                mVisible = true;
                if(!repaint) {
                    repaint = true;
                    drawBack(can);
                }
            }
            // Without repaint, the text is redrawn only when the counter's IsChanged is set.
            if(!repaint && !mDat.IsChanged) return;

            String tmstr;
            // Bit 4 (mask 16) selects hexadecimal: a value of 255 shows as "255" normally and "FF"
            // with the bit set.
            if((mView & 16) == 0)
                tmstr = String.format("%d", mDat.getValue());
            else
                tmstr = String.format("%X", mDat.getValue());
            // Left alignment (bit 1) takes priority over right (bit 2); with neither bit set the
            // text is centred.
            if ((mView & 2) > 0)
                sTextPaint.setTextAlign(Paint.Align.LEFT);
            else if((mView & 4) > 0)
                sTextPaint.setTextAlign(Paint.Align.RIGHT);
            else
                sTextPaint.setTextAlign(Paint.Align.CENTER);

            sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
            // Text colour follows the counter's State through CStateColors, so the value's state
            // is shown by colour.
            sTextPaint.setColor(CStateColors.get().getColor(0, mDat.State));
            sTextPaint.setTextSize(mFontSize);
            CDraw.drawTextRect(can, tmstr, mTextRect, sTextPaint, sBackPaint, true, true, mTextSpace, true);
        }
    }

    // -------------------------------------------------------
    //                          Бегунок
    // -------------------------------------------------------
    // Внешний вид: бит 1 - горизонтальный, иначе вертикальный
    // -------------------------------------------------------
    private class CDatTrackBar extends CDat {
        /**
         * A background picture with a pointer picture placed at the analog value's position on a
         * scale from mScMin to mScMax. When the discrete source is on, an alternate pointer
         * picture is used.
         */
        private CDatHolder.CDatAnalog mDat;
        /**
         * Source numbers are kept so switchDatByUnit can fetch the same numbers from the second
         * unit's sources.
         */
        private int mDatInd;
        private int mScMin,mScMax;
        private int mPicBack;
        private int mPicFore;
        private int mPicForeAlt;
        private CDatHolder.CDatDiskr mDatAlt;
        private int mDatAltInd;

        public CDatTrackBar(String sPar) {
            super();

            CIniParams Params = new CIniParams(sPar, ";" );
            Params.getParam();
            // считываем положение-размер
            mClientRect.left = Params.getParamInt(0);
            mClientRect.top = Params.getParamInt(0);
            mClientRect.right = mClientRect.left + Params.getParamInt(0);
            mClientRect.bottom = mClientRect.top + Params.getParamInt(0);
            mView = Params.getParamInt(0);

            // считаем тег источника данных
            Params.getParam();
            mDatInd = Params.getParamInt(0)-1;
            mDat = CDatHolder.get().getAnalog(mDatInd);

            Params.getParam();
            mScMin = Params.getParamInt(0);
            mScMax = Params.getParamInt(0);
            mPicBack = Params.getParamInt(0)-1;
            mPicFore = Params.getParamInt(0)-1;
            mDatAltInd = Params.getParamInt(0)-1;// номер дополнительной дискретной уставки
            mDatAlt = CDatHolder.get().getDiskr(mDatAltInd);
            mPicForeAlt = Params.getParamInt(0)-1;   // номер битмэпа, чем рисуем при включенной дополнительной уставке
        }

        @Override
        public void switchDatByUnit(boolean isSecondUnit) {
            if(!isSecondUnit) {
                mDat = CDatHolder.get().getAnalog(mDatInd);
                mDatAlt = CDatHolder.get().getDiskr(mDatAltInd);
            }
            else {
                mDat = CDatHolder.get().getAnalog2(mDatInd);
                mDatAlt = CDatHolder.get().getDiskr2(mDatAltInd);
            }
        }


        @Override
        public void draw(Canvas can, boolean repaint) {
            // проверяем необходимость перерисовки и рисуем фон
            if(!repaint && !mDat.Changed && !mDatAlt.Changed) return;
            // The background is drawn before the State check, so an unreliable value leaves an
            // empty scale rather than a stale pointer.
            CDraw.drawPict(can, mClientRect, mPicBack, 1, 0);
            if(mDat.State == 0) return;     // датчик находится в недостоверном состоянии

            // вычислим позицию бегунка в пределах отображаемого датчика
            int Posit;
            // The scale may be reversed (mScMax < mScMin). Example: on 0 to 10, value 4 gives
            // position 4; on 10 to 0, value 4 gives 10 - 4 = 6. A value outside the scale gives
            // -1.
            if(mScMax >= mScMin)
                Posit = ((mDat.iValue >= mScMin) && (mDat.iValue <= mScMax)) ? mDat.iValue - mScMin : -1;
            else
                Posit = ((mDat.iValue <= mScMin) && (mDat.iValue >= mScMax)) ? mScMin - mDat.iValue : -1;
            // An out-of-range value draws only the background, with no pointer.
            if(Posit == -1) return;

            // сам бегунок тоже имеет BitMap с изображением
            Bitmap bm = CPictList.get().getBitmap(mPicFore);
            if(bm == null) return;
            // The pointer rectangle keeps the client extent on the cross axis and is moved only
            // along the track axis. Its size comes from mPicFore's bitmap even when the alternate
            // picture is drawn. The alternate is used only when the extra discrete source has
            // State above 0 and iValue above 0.
            Rect PtrRect = new Rect(this.mClientRect);

            // вычислим прямоугольник
            int AddStep;
            float Step;
            // The scale has |mScMax - mScMin| + 1 positions spread over the track length, and the
            // pointer is centred within its position's step.
            if((mView & 2) > 0)  // параметр View.Bit1 определяет тип ползунка
            {
                // горизонтальный
                Step = (mClientRect.right - mClientRect.left) / (float)(1 + Math.abs(mScMax - mScMin));
                // Example: width 110 and scale 0 to 10 give 11 steps of 10; a 6-pixel bitmap gets
                // AddStep round((10 - 6) / 2) = 2, so at position 4 it starts 40 + 2 = 42 pixels
                // from the left.
                AddStep = (int)Math.round(((float)Step - bm.getWidth()) / 2f);
                PtrRect.left = mClientRect.left + Math.round(Posit * Step) + AddStep;
                PtrRect.right = PtrRect.left + bm.getWidth();
            }
            else
            {
                // Vertical track: the same step calculation, using height and the bitmap's height
                // instead.
                Step = (mClientRect.bottom - mClientRect.top) / (float)(1 + Math.abs(mScMax - mScMin));
                AddStep = Math.round(((float)Step - bm.getHeight()) / 2f);
                PtrRect.top = mClientRect.top + Math.round(Posit * Step) + AddStep;
                PtrRect.bottom = PtrRect.top + bm.getHeight();
            }
            // Если имеется возможность контроля состояния дополнительной дискретной уставки
            if((mDatAlt.State > 0) && (mDatAlt.iValue > 0))
                CDraw.drawPict(can, PtrRect, mPicForeAlt, 0, 0);
            else CDraw.drawPict(can, PtrRect, mPicFore, 0, 0);
        }
    }
}
