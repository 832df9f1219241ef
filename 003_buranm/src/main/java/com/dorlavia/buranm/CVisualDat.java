/*
 * Builds one screen element from a text description and routes drawing calls to it. The
 * constructor splits off a numeric element id before the first semicolon, picks the matching inner
 * CDat subclass, and hands it the rest of the string, whose fields each subclass reads in a fixed
 * order through CIniParams; unknown ids and descriptions without a semicolon get a shared empty
 * element. Callers then use drawBack for the static layer, draw with a repaint flag for value
 * updates, switchDatByUnit to rebind data between the first and second unit, and setParent so
 * visibility can follow a parent element. All elements share four static Paint objects and several
 * static flags, so most draw methods set the paint colour, alignment and size they rely on just
 * before use. Several subclasses build their layout and cached bitmaps on the first drawBack, so
 * for them drawBack has to run before the first draw.
 */
package com.dorlavia.buranm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every element kind below is a non-static inner class, so it reaches the shared paints, flags and
 * helper methods of this outer class directly; an outer instance is a thin wrapper that holds
 * exactly one element.
 */
public class CVisualDat
{
  /**
   * Set by the first constructor call; later instances see true and reuse the four paints created
   * then instead of allocating new ones.
   */
  protected static boolean sIsStaticInit = false;
  /**
   * Shared paints reused by every element in turn; colour, alignment and text size stay as the
   * last user left them, which is why the draw code sets them before each text or line it draws.
   */
  protected static Paint sTextPaint;
  protected static Paint sLinePaint;
  protected static Paint sBackPaint;
  /**
   * Stroke-only paint with a 10 pixel dash and a 10 pixel gap, used for the grid lines of the
   * analog table; its colour is copied from sLinePaint when the grid is drawn.
   */
  protected static Paint sDashLinePaint;
  /**
   * Fixed ARGB colours with full alpha. The signal pair is the text and background of a
   * highlighted header in the two-column scale, red and yellow mark limit lines, orange draws the
   * limiter, and the two scale colours fill bars whose state is 1.
   */
  public static final int COLOR_SYGNAL_TEXT = 0xFFFFFFFF;
  public static final int COLOR_RED2 = 0xFFC00C0C;
  public static final int COLOR_YEL2 = 0xFFD4D293;
  public static final int COLOR_ORANGE = 0xFFFBAD1E;
  public static final int COLOR_SYGNAL = 0xFF008080;
  public static final int COLOR_SCALE1 = 0xFF008000;
  public static final int COLOR_SCALE2 = 0xFF79553D;
  /**
   * Multiplier applied to every configured font size; for example a size of 10 becomes 12.5, which
   * Math.round turns into 13.
   */
  public static final double FONT_SIZE_COEF = 1.25;
  /**
   * Bit in a font style field that sets mFontStyleBold in the elements that read such a field.
   */
  public static final int FONT_STYLE_MASK_BOLD = 1;

  /**
   * Raised by CDatTextRect when it turns from visible to hidden, because it cannot erase itself;
   * nothing in this class lowers it again.
   */
  public static boolean NeedRedraw = false;
  /**
   * When false, switchers skip drawing and text rectangles with view bit 64 stay hidden.
   */
  public static boolean IsSwitchMode = false;
  /**
   * Most recently created switcher, limiter scale and edited text; each new element of that kind
   * overwrites the reference, so only the last one of each kind is reachable this way.
   */
  public static CDatSwitcher sLastDatSwitcher = null;
  public static CDatScaleInner2WithLimiter sLastDatScaleInner2WithLimiter = null;
  public static CDatEditedText sLastDatEditedText = null;
  /**
   * Id parsed from the last description that contained a semicolon, recorded even when the id had
   * no matching element; a description without a semicolon leaves it unchanged.
   */
  public static int sLastCreatedItemId;
  protected static boolean sIsAlterColor = false;

  /**
   * The concrete element; after construction it is either a subclass instance or the shared empty
   * element, so the delegating methods never see null.
   */
  private CDat mDat;

  /**
   * Element ids expected as the first field of a description. The constructor has cases for 1 to
   * 6, 8, 11, 13, 15, 23, 28, 29, 31 to 34, 36, 38 and 39; the other listed ids fall into the
   * default branch and produce an empty element.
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

  /**
   * Parses a font size field, substitutes 10 when CTools.strToInt yields zero or less (its
   * fallback here is 0), then scales by FONT_SIZE_COEF. Example: "8" gives 8 * 1.25 = 10, while
   * "0" gives 10 * 1.25 = 12.5, rounded to 13.
   */
  public static int getFontSizeFromString(String S)
  {
    int result = CTools.strToInt(S, 0);

    if (result <= 0)
    {
      result = 10;
    }

    result = (int) Math.round(result * FONT_SIZE_COEF);

    return result;
  }

  /**
   * Scales a pixel height tuned for a 12.5-point font to fontSize, rounding to the nearest pixel.
   * The product is taken in int arithmetic before the double division: value 17 with size 13 gives
   * 221 / 12.5 = 17.68, rounded to 18; value 14 with size 10 gives 11.
   */
  public static int normToFontSize(int value, int fontSize)
  {
    int result = (int) Math.round((value * fontSize) / 12.5);

    return result;
  }

  /**
   * Parses the element id, builds the matching element from the rest of the string and records the
   * id. The element reads its own fields in its constructor, and most of them defer layout to
   * their first drawBack.
   */
  public CVisualDat(String sPar)
  {
    // The shared paints are created once, by whichever instance is built first; only the dash
    // paint gets settings here, its stroke style and dash effect, because those never change
    // afterwards.
    if (sIsStaticInit == false)
    {
      sTextPaint = new Paint();
      sLinePaint = new Paint();
      sBackPaint = new Paint();
      sDashLinePaint = new Paint();
      sDashLinePaint.setStyle(Paint.Style.STROKE);
      int dashWidth = 10;
      sDashLinePaint.setPathEffect(new DashPathEffect(new float[] { dashWidth, dashWidth }, 0));
      sIsStaticInit = true;
    }

    // The limit of 2 splits only at the first semicolon, so the element keeps its own semicolons:
    // "2;Name;10;20" gives "2" and "Name;10;20". A string with no semicolon yields one part and
    // the empty element.
    String[] Param = sPar.split(";", 2);
    if (Param.length < 2)
    {
      mDat = getNullDat();
    }
    else
    {
      // An id that does not parse gets -1 from the fallback argument and lands in the default
      // branch.
      int elemId = CTools.strToInt(Param[0], -1);
      switch(elemId)
      {
        case ELEM_ID_RECT:
        {
          mDat = new CDatRect(Param[1]);
          break;
        }
        case ELEM_ID_TEXT:
        {
          mDat = new CDatText(Param[1]);
          break;
        }
        case ELEM_ID_TEXT_RECT:
        {
          mDat = new CDatTextRect(Param[1]);
          break;
        }
        case ELEM_ID_SCALE:
        {
          mDat = new CDatScale(Param[1]);
          break;
        }
        case ELEM_ID_DISCR_TEXT:
        {
          mDat = new CDatDiskrText(Param[1]);
          break;
        }
        case ELEM_ID_PICTURE:
        {
          mDat = new CDatPicture(Param[1]);
          break;
        }
        case ELEM_ID_DISCR_PICT:
        {
          mDat = new CDatDiskrPicture(Param[1]);
          break;
        }
        case ELEM_ID_ANALOG_TEXT:
        {
          mDat = new CDatAnalogText(Param[1]);
          break;
        }
       case ELEM_ID_ANALOG_TABLE:
        {
          mDat = new CDatAnalogTable(Param[1]);
          break;
        }
       case ELEM_ID_DISCR_TABLE:
        {
          mDat = new CDatDiskrTable(Param[1]);
          break;
        }
       case ELEM_ID_TRACK_BAR:
        {
          mDat = new CDatTrackBar(Param[1]);
          break;
        }
       case ELEM_ID_ANALOG_SCALE:
        {
          mDat = new CDatAnalogScale(Param[1]);
          break;
        }
       case ELEM_ID_TIME_SHOW:
        {
          mDat = new CDatWatch(Param[1]);
          break;
        }
        case ELEM_ID_EDITED_TEXT:
        {
          // Edited texts, switchers and limiter scales are also published through the static
          // last-created references, so other code can reach them after the screen has been built.
          sLastDatEditedText = new CDatEditedText(Param[1]);
          mDat = sLastDatEditedText;
          break;
        }
        case ELEM_ID_SWITCHER:
        {
          sLastDatSwitcher = new CDatSwitcher(Param[1]);
          mDat = sLastDatSwitcher;
          break;
        }
        case ELEM_ID_COUNTER_TEXT:
        {
          mDat = new CDatCounterText(Param[1]);
          break;
        }
        case ELEM_ID_SCALE_INNER:
        {
          mDat = new CDatScaleInner(Param[1]);
          break;
        }
        case ELEM_ID_SCALE_INNER2_WITH_LIMITER:
        {
          sLastDatScaleInner2WithLimiter = new CDatScaleInner2WithLimiter(Param[1]);
          mDat = sLastDatScaleInner2WithLimiter;
          break;
        }
        case ELEM_ID_SPEEDOMETRE:
        {
          mDat = new CDatSpeedometre(Param[1]);
          break;
        }
        case ELEM_ID_LEADCABIN_TEXT:
        {
          mDat = new CDatLeadCabinText(Param[1]);
          break;
        }
        // Ids without a case here, including the listed ids that have no class, all share the
        // single empty element.
        default:
        {
          mDat = getNullDat();
          break;
        }

      }
      sLastCreatedItemId = elemId;
    }
  }

  /**
   * Forwards the unit switch; elements that do not override it keep the data they bound at
   * construction, and the empty element ignores it.
   */
  public void switchDatByUnit(boolean isSecondUnit)
  {
    mDat.switchDatByUnit(isSecondUnit);
  }

  /**
   * Draws the static layer; several elements also build their layout and cached bitmaps here on
   * the first call.
   */
  public void drawBack(Canvas can)
  {
    mDat.drawBack(can);
  }

  /**
   * Updates the dynamic layer; repaint true asks for a full redraw, while false lets elements
   * redraw only data whose Changed flag is set.
   */
  public void draw(Canvas can, boolean repaint)
  {
    mDat.draw(can, repaint);
  }

  /**
   * Lazily creates one empty CDat shared by every unknown or malformed description; its drawing
   * methods do nothing and its parent number stays at the int default 0.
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
   * Parent number read from the description by elements that support nesting; elements that do not
   * read one report 0.
   */
  public int getParentNo()
  {
    return mDat.mParentNo;
  }

  /**
   * Links the underlying elements so checkParentVisible can read the parent's mVisible. The
   * argument is dereferenced, so it must not be null; a parent that is the empty element keeps
   * mVisible false, which keeps the child hidden.
   */
  public void setParent(CVisualDat parent)
  {
    mDat.mParent = parent.mDat;
  }

  /**
   * Shrinks the rectangle in place by one pixel on every side, used to step inside a one-pixel
   * frame; (10,10,50,30) becomes (11,11,49,29).
   */
  protected static void decRect(Rect rc)
  {
    rc.left++;
    rc.right--;
    rc.top++;
    rc.bottom--;
  }

  /**
   * Only the low two bits of Op matter: 0 draws nothing, 1 a frame in ColorFrame, 2 a filled
   * rectangle in ColorBack, 3 both. Higher view bits are ignored, so Op 0x45 draws just the frame.
   */
  protected static void drawGeneralBack(Canvas can, int Op, Rect Rc, int ColorFrame, int ColorBack)
  {
    switch(Op & 3)
    {
      case 1:
      {
        CDraw.drawFrame(can, Rc, ColorFrame);
        break;
      }
      case 2:
      {
        CDraw.drawSolidRect(can, Rc, ColorBack);
        break;
      }
      case 3:
      {
        CDraw.drawFrameRect(can, Rc, ColorFrame, ColorBack);
        break;
      }
    }
  }

  /**
   * A null signal means there is no visibility condition, so the element counts as visible.
   * Otherwise && binds tighter than ||, so the signal needs iValue above 0 and a State other than
   * 0 and 5; iValue 1 with State 5 hides the element.
   */
  protected static boolean checkVisible(CDatHolder.CDatDiskr dat)
  {
    return ((dat == null) || (dat.iValue > 0) && ((dat.State != 0) && (dat.State != 5)));
  }

  /**
   * No parent means visible; with a parent the answer is the mVisible that parent recorded in its
   * last drawBack or draw, so a child drawn before its parent sees the parent's state from the
   * previous pass.
   */
  protected static boolean checkParentVisible(CDat dat)
  {
    return (dat == null) ? true : dat.mVisible;
  }


  /**
   * Holder for the shared empty element created by getNullDat.
   */
  private static CDat sNullDat;

  /**
   * Returns the npos-th slash-separated part of text, or an empty string when npos is out of
   * range. For "OFF/ON", 0 gives "OFF" and 1 gives "ON"; for "OFF", 1 gives "". String.split drops
   * trailing empty parts, so "OFF/" also has only one part.
   */
  protected static String getNText(String text, int npos)
  {
    String[] Values = text.split("/");
    return ((npos >= 0) && (npos < Values.length)) ?Values[npos] : "";
  }

  /**
   * Maps a limit slot to its line colour. Callers pass slot 0 to 3 for LoRed, LoYel, HiYel and
   * HiRed, so slots 1 and 2 come out yellow and every other value red.
   */
  protected static int getLimitColor(int limit)
  {
    int ind = 1;
    if ((limit == 1) || (limit == 2))
    {
      ind = 0;
    }
    return (ind == 0) ? COLOR_YEL2 : COLOR_RED2;
  }

  /**
   * Formats an analog value for display. State 0 shows "--". A FormA of 41 takes a special path
   * decided by the first PdDi entry; all other values use fFloat as the decimal count, where 0
   * prints an integer (hex when isHex), 1 and 2 print that many decimals and any other value
   * prints three. String.format uses the default locale, so the decimal separator follows the
   * device.
   */
  private static String getTextValueA(CDatHolder.CDatAnalog dat, boolean isHex)
  {
    String S = "";
    if (dat.State == 0)
    {
      S = "--";
    }
    else if (dat.FormA == 41)
    {
      // The first PdDi entry must exist on this path. When it is in state 0 or not set, the raw
      // integer is shown, or a dash when CIsdInfo reports SysVersion 9.
      if ((dat.PdDi.get(0).State == 0) || (dat.PdDi.get(0).iValue <= 0))
      {
        if (CIsdInfo.get().SysVersion == 9)
        {
          S = "-";
        }
        else
        {
          S = String.format("%d", dat.iValue);
        }
      }
      else
      {
        // With the entry set, values above 2 are shifted down by two, so 5 shows "3"; 0 shows "0",
        // 1 and 2 show string resources, and negative values match no case and leave the empty
        // string.
        if (dat.iValue > 2)
        {
          S = String.format("%d", dat.iValue - 2);
        }
        else
        {
          switch (dat.iValue)
          {
            case 0:
            {
              S = "0";
              break;
            }
            case 1:
            {
              S = CGeneral.resources.getString(R.string.str_kontr_pos_1);
              break;
            }
            case 2:
            {
              S = CGeneral.resources.getString(R.string.str_kontr_pos_2);
              break;
            }
          }
        }
      }
    }
    else
    {
      if (dat.fFloat == 0)
      {
        if (isHex == false)
        {
          S = String.format("%d", dat.iValue);
        }
        else
        {
          S = String.format("%X", dat.iValue);
        }
      }
      else if (dat.fFloat == 1)
      {
        S = String.format("%.1f", dat.fValue);
      }
      else if (dat.fFloat == 2)
      {
        S = String.format("%.2f", dat.fValue);
      }
      else
      {
        S = String.format("%.3f", dat.fValue);
      }
    }
    return S;
  }


  /**
   * Base element whose drawBack, draw and switchDatByUnit do nothing; the empty element is a plain
   * instance of it. Subclasses fill mClientRect from the first fields of their description, where
   * the third and fourth numbers are a width and height added to the origin.
   */
  private class CDat
  {
    protected String mName;
    protected int mParentNo;
    protected int mView;
    /**
     * Visibility as of the last drawBack or draw of a visibility-aware subclass, read by children
     * through checkParentVisible. It starts false, which several draw methods use to force a full
     * repaint the first time the element becomes visible.
     */
    protected boolean mVisible;
    /**
     * Set by setParent; stays null when the element has no parent.
     */
    protected CDat mParent = null;

    protected Rect mClientRect = new Rect();
    /**
     * Base pixel sizes shared by the layouts: TH_AH and TH_CAPT are value and caption row heights,
     * often scaled with normToFontSize; SC_WIDTH_MIN is the narrowest bar and the row pitch of the
     * discrete table; SC_WIDTH_OUT_MIN, 54, is the width above which the single-column scale
     * widens its bars.
     */
    protected static final int TH_AH = 17;
    protected static final int SC_WIDTH_MIN = 18;
    protected static final int TH_CAPT = 14;
    protected static final int TH_NEXT = 3;
    protected static final int TEXT_H2 = 6;
    protected static final int TEXT_H3 = 12;
    protected static final int SC_WIDTH_OUT_MIN = SC_WIDTH_MIN + 36;

    public CDat() {}

    public void drawBack(Canvas can) {}

    public void draw(Canvas can, boolean repaint) {}

    /**
     * Rect.contains counts left and top as inside and right and bottom as outside, so a point on
     * the right or bottom edge is not a hit.
     */
    public boolean isHit(int x, int y)
    {
      return mClientRect.contains(x, y);
    }

    public void switchDatByUnit(boolean isSecondUnit)
    {
    }
  }

  /**
   * Plain rectangle drawn once in the static layer. Its description gives name, origin, size,
   * frame colour, background colour and view bits; colour numbers are stored minus one, so 1 in
   * the description becomes colour index 0.
   */
  private class CDatRect extends CDat
  {
    private int mColorFrame;
    private int mColorBack;

    public CDatRect(String sPar)
    {
      CIniParams params = new CIniParams(sPar, ";");

      params.getParam();  //Name
      mClientRect.left = params.getParamInt(0);  //X1
      mClientRect.top = params.getParamInt(0);  //Y1
      mClientRect.right = mClientRect.left + params.getParamInt(0);  //X2
      mClientRect.bottom = mClientRect.top + params.getParamInt(0);  //Y2
      mColorFrame = params.getParamInt(0) - 1;  //Color1
      mColorBack = params.getParamInt(0) - 1;  //Color2
      mView = params.getParamInt(0);
    }

    /**
     * Only view bits 0 and 1 matter here, through drawGeneralBack; the dynamic layer stays empty.
     */
    @Override public void drawBack(Canvas can)
    {
      drawGeneralBack(can, mView, mClientRect, mColorFrame, mColorBack);
    }
 }


  /** Отображение текста РМ ["2"]
   */
  private class CDatText extends CDat
  {
    /**
     * Static text on an opaque background, drawn only in drawBack with left alignment; its
     * description carries name, origin, size, text colour, background colour and the text itself,
     * with no view bits.
     */
    private int mColorText;
    private int mColorBack;
    private String mText;

    public CDatText(String sPar)
    {
      CIniParams params = new CIniParams(sPar, ";");

      params.getParam();  //Name
      mClientRect.left = params.getParamInt(0);  //X1
      mClientRect.top = params.getParamInt(0);  //Y1
      mClientRect.right = mClientRect.left + params.getParamInt(0);  //X2
      mClientRect.bottom = mClientRect.top + params.getParamInt(0);  //Y2
      mColorText = params.getParamInt(0) - 1;  //Color1
      mColorBack = params.getParamInt(0) - 1;  //Color2
      mText = params.getParam();
    }

    /**
     * Sets colour and alignment on the shared paints and calls CDraw.drawTextRect with the opaque
     * argument true and clipping, spacing and vertical centring off, the same argument order
     * CDatTextRect fills from its view bits.
     */
    @Override public void drawBack(Canvas can)
    {
      sTextPaint.setColor(CGraphObj.get().getColor(mColorText));
      sTextPaint.setTextAlign(Paint.Align.LEFT);
      sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
      CDraw.drawTextRect(can, mText, mClientRect, sTextPaint, sBackPaint, true, false, 0, false);
    }
 }

  /** Отображение окна с текстом РМ
   */
  private class CDatTextRect extends CDat
  {
    /**
     * Text box whose visibility can depend on a discrete signal, its parent and the switch mode.
     * Its content never changes, so it is drawn only from drawBack and draw just reacts to
     * visibility changes.
     */
    private int mColorFrame;
    private int mColorBack;
    private int mTextSpace;
    private String mText;
    private int mColorText;
    private int mFontSize;
    private CDatHolder.CDatDiskr mIsVisibleDat;

    /**
     * Reads, in order: name, origin, size, frame colour, background colour, view bits, text
     * spacing, text, text colour, font size, one skipped field, a 1-based visibility signal number
     * and the parent number.
     */
    public CDatTextRect(String sPar)
    {
      CIniParams params = new CIniParams(sPar, ";");

      params.getParam();  //Name
      mClientRect.left = params.getParamInt(0);  //X1
      mClientRect.top = params.getParamInt(0);  //Y1
      mClientRect.right = mClientRect.left + params.getParamInt(0);  //X2
      mClientRect.bottom = mClientRect.top + params.getParamInt(0);  //Y2
      mColorFrame = params.getParamInt(0) - 1;  //Color1
      mColorBack = params.getParamInt(0) - 1;  //Color2
      mView = params.getParamInt(0);
      mTextSpace = params.getParamInt(0);
      mText = params.getParam();
      mColorText = params.getParamInt(0) - 1;
      mFontSize = getFontSizeFromString(params.getParam());
      params.getParam();
      // A signal number of 0 or less gives no signal, which checkVisible treats as always visible.
      int DatNo = params.getParamInt(0) - 1;
      if (DatNo >= 0)
      {
        mIsVisibleDat = CDatHolder.get().getDiskr(DatNo);
      }
      else
      {
        mIsVisibleDat = null;
      }
      mParentNo = params.getParamInt(0);
    }

    /**
     * Uses its own fresh Paint objects rather than the shared ones. View bits: 1 frame (the text
     * area then shrinks by one pixel), 2 opaque background, 8 centred or else 16 right-aligned
     * text, 32 clipping, 64 shown only in switch mode, 128 vertical centring.
     */
    @Override public void drawBack(Canvas can)
    {
      Paint paint = new Paint();
      Paint textPaint = new Paint();
      Rect Rc = new Rect(mClientRect);

      // Recording mVisible here lets draw notice a later change and lets children follow this
      // element.
      mVisible = checkVisible(mIsVisibleDat) && checkParentVisible(mParent);
      if (((mView & 64) > 0) && (IsSwitchMode == false))
      {
        mVisible = false;
      }
      if (mVisible)
      {
        if ((mView & 1) > 0)
        {
          CDraw.drawFrame(can, Rc, mColorFrame);
          decRect(Rc);
        }
        boolean isOpaque, isClipped, isVerticalCentered;
        isOpaque = ((mView & 2) > 0);
        isClipped = ((mView & 32) > 0);
        isVerticalCentered = ((mView & 128) > 0);
        paint.setColor(CGraphObj.get().getColor(mColorBack));
        textPaint.setColor(CGraphObj.get().getColor(mColorText));
        if ((mView & 8) > 0)
        {
          textPaint.setTextAlign(Paint.Align.CENTER);
        }
        else if ((mView & 16) > 0)
        {
          textPaint.setTextAlign(Paint.Align.RIGHT);
        }
        else
        {
          textPaint.setTextAlign(Paint.Align.LEFT);
        }
        textPaint.setTextSize(mFontSize);

        CDraw.drawTextRect(can, mText, Rc, textPaint, paint, isOpaque, isClipped, mTextSpace, isVerticalCentered);
      }
    }

    /**
     * Reacts only to a change of visibility; the repaint flag is not consulted. Turning visible
     * draws the box at once, while turning hidden cannot erase it here, so it raises NeedRedraw
     * for the caller.
     */
    @Override public void draw(Canvas can, boolean repaint)
    {
      boolean IsVisible = (checkVisible(mIsVisibleDat) && checkParentVisible(mParent));
      if (((mView & 64) > 0) && (IsSwitchMode == false))
      {
        IsVisible = false;
      }
      if (mVisible != IsVisible)
      {
        mVisible = IsVisible;
        if (mVisible == false)
        {
          NeedRedraw = true;
        }
        else
        {
          drawBack(can);
        }
      }
    }

  }

  /** Отображение окна сигналов ДПС
   */
  private class CDatScale extends CDat
  {
    /**
     * One or two vertical bars for analog values beside a shared numeric scale, with optional
     * caption, units, short names, value readouts and limit lines. Layout is computed on the first
     * drawBack; draw then paints only the part of each bar that changed since the previous call.
     */
    private int mColor;
    private int mColorBack;
    private int mColorText;
    private int mColorTextBack;
    private int mTextSpace;
    private int mDatCnt;
    private int mDatInd[];
    private int mScMin;
    private int mScMax;
    private int mScStep;
    private CDatHolder.CDatAnalog mDA[];
    private String mCaption;
    private String mShortName[];
    private String mUnits;
    private int mScaleTextSize;
    private int mFontSize;

    private Rect mCaptionRect;
    private Rect mUnitsRect;
    private Rect mScaleRect;
    private Rect mBarRect[];
    private Rect mDigRect[];

    /**
     * Pixels per value unit along the scale; 0 when the range is empty or no bar is shown.
     */
    double mKf;
    /**
     * Screen row of the bar baseline: the scale bottom, or the row of value zero when view bit 512
     * is set; bars fill between this row and their value.
     */
    private int mYStart;
    /**
     * Pixel rows of the four limit lines per bar, built in initDraw from each value's MaskLm.
     */
    ArrayList<CLimitPos> mLimitPos;
    /**
     * Top of each bar as last drawn, so the next draw paints only the band between the old and new
     * values.
     */
    private int mY1Old[];

    /**
     * False until initDraw has run; draw relies on the rectangles it creates, so drawBack must
     * come first.
     */
    private boolean mInitDraw;

    /**
     * Reads name, origin, size, line colour, background colour, view bits, text and text
     * background colours, spacing, a skipped field, two 1-based analog numbers, a skipped field,
     * caption, a pair of short names, units, scale minimum, maximum and step, and font size. Two
     * values are bound even if only one bar is shown.
     */
    public CDatScale(String sPar)
    {
      CIniParams params = new CIniParams(sPar, ";");


      params.getParam();  //Name
      mClientRect.left = params.getParamInt(0);   //X1
      mClientRect.top = params.getParamInt(0);   //Y1
      mClientRect.right = mClientRect.left + params.getParamInt(0);  //X2
      mClientRect.bottom = mClientRect.top + params.getParamInt(0);  //Y2
      mColor = params.getParamInt(0) - 1;  //Color1
      mColorBack = params.getParamInt(0) - 1;  //Color2
      mView = params.getParamInt(0);
      mColorText = params.getParamInt(0) - 1;
      mColorTextBack = params.getParamInt(0) - 1;
      mTextSpace = params.getParamInt(0);
      params.getParam();           //mMainParams
      mDatInd = new int[2];
      mDA = new CDatHolder.CDatAnalog[2];
      for (int i = 0; i < 2; i++)
      {
        // Indices are kept so switchDatByUnit can fetch the same values from the other unit.
        mDatInd[i] = params.getParamInt(0) - 1;
        mDA[i] = CDatHolder.get().getAnalog(mDatInd[i]);
      }
      params.getParam();
      mCaption = params.getParam();
      mShortName = new String[2];
      String Param = params.getParam();
      // The short-name field is itself a comma-separated list; only its first two items are taken.
      CIniParams params2 = new CIniParams(Param, ",");
      for (int i = 0; i < 2; i++)
      {
        mShortName[i] = params2.getParam();
      }
      mUnits = params.getParam();
      mScMin = params.getParamInt(0);
      mScMax = params.getParamInt(0);
      mScStep = params.getParamInt(0);
      mFontSize = getFontSizeFromString(params.getParam());
      mInitDraw = false;
    }

    /**
     * Rebinds both values to the first or second unit by stored index. Limit line rows were
     * computed from the previous values in initDraw and are not recomputed.
     */
    @Override
    public void switchDatByUnit(boolean isSecondUnit)
    {
      for (int i = 0; i < 2; i++)
      {
        if (!isSecondUnit)
        {
          mDA[i] = CDatHolder.get().getAnalog(mDatInd[i]);
        }
        else
        {
          mDA[i] = CDatHolder.get().getAnalog2(mDatInd[i]);
        }
      }
    }

    /**
     * Computes every rectangle, the scale factor, the baseline and the limit rows once. View bits:
     * 1 frame, 4 left bar, 8 right bar, 16 caption row, 32 units row, 64 value readouts, 256 an
     * extra caption-height gap at the bottom, 512 baseline at zero, 1024 short names in the units
     * row.
     */
    private void initDraw()
    {
      mScaleTextSize = (int)Math.round(mFontSize * 0.75);
      // Bars are counted, not indexed by side: with only bit 8 set, value 0 is drawn in the
      // right-hand bar.
      mDatCnt = 0;
      if ((mView & 4) > 0)
      {
        mDatCnt++;
      }
      if ((mView & 8) > 0)
      {
        mDatCnt++;
      }

      int ScaleW;
      int AddW = 0;
      // Bars widen by a fifth of the width left over beyond 54 pixels once the minimum bar widths
      // are taken. Example: width 120 with two bars gives OutW 84 and AddW (84 - 54) / 5 = 6, so
      // each bar is 24 pixels wide.
      int OutW = (mClientRect.right - mClientRect.left) - mDatCnt * SC_WIDTH_MIN;
      if (OutW > SC_WIDTH_OUT_MIN)
      {
        AddW = (OutW - SC_WIDTH_OUT_MIN) / 5;
      }
      ScaleW = SC_WIDTH_MIN + AddW;
      // Value rows scale with the font, caption rows with the smaller scale font of three quarters
      // of it; with font 13 these come to 18 and 11 pixels.
      int valueHeight = normToFontSize(17, mFontSize);
      int captionHeight = normToFontSize(TH_CAPT, mScaleTextSize);
      int textHeightHalf = captionHeight >> 1;
      Rect Rc = new Rect(mClientRect);
      if ((mView & 1) > 0)
      {
        decRect(Rc);
      }
      if ((mView & 16) > 0)
      {
        mCaptionRect = new Rect(Rc);
        mCaptionRect.top += mTextSpace;
        mCaptionRect.bottom = mCaptionRect.top + captionHeight;
        Rc.top = mCaptionRect.bottom;
      }
      // 1056 is bits 32 and 1024 together, so the units row is reserved when either units or short
      // names are shown.
      if ((mView & 1056) > 0)
      {
        mUnitsRect = new Rect(Rc);
        mUnitsRect.bottom = mUnitsRect.top + captionHeight;
        Rc.top = mUnitsRect.bottom;
      }
      // mScaleRect takes Rc itself, not a copy, and is trimmed from here on.
      mScaleRect = Rc;
      mScaleRect.bottom -= (mTextSpace + 3);

      if ((mView & 64) > 0)
      {
        mScaleRect.bottom -= (valueHeight);
      }
      if ((mView & 256) > 0)
      {
        mScaleRect.bottom -= (captionHeight);
      }
      if ((mView & 4) > 0)
      {
        mScaleRect.left += (mTextSpace + ScaleW);
      }
      if ((mView & 8) > 0)
      {
        mScaleRect.right -= (mTextSpace + ScaleW);
      }
      // Half a caption height is kept free at each end so the labels centred on the end ticks fit
      // inside.
      mScaleRect.top += textHeightHalf;
      mScaleRect.bottom -= textHeightHalf;

      mBarRect = new Rect[2];
      // Bars sit outside the scale rectangle: bit 4 puts bar 0 on the left, bit 8 puts it on the
      // right, both put bar 0 left and bar 1 right. Unused entries stay null.
      switch(mView & 12)
      {
        case 4:
        {
          mBarRect[0] = new Rect(mScaleRect);
          mBarRect[0].right = mBarRect[0].left;
          mBarRect[0].left -= ScaleW;
          break;
        }
        case 8:
        {
          mBarRect[0] = new Rect(mScaleRect);
          mBarRect[0].left = mBarRect[0].right;
          mBarRect[0].right += ScaleW;
          break;
        }
        case 12:
        {
          mBarRect[0] = new Rect(mScaleRect);
          mBarRect[0].right = mBarRect[0].left;
          mBarRect[0].left -= ScaleW;
          mBarRect[1] = new Rect(mScaleRect);
          mBarRect[1].left = mBarRect[1].right;
          mBarRect[1].right += ScaleW;
          break;
        }
      }
      mDigRect = new Rect[2];
      // Readouts span the bottom of the element; with two bars the row is split at its midpoint,
      // bar 0 left and bar 1 right.
      if (((mView & 64) > 0) && (mDatCnt > 0))
      {
        mDigRect[0] = new Rect(mClientRect);
        mDigRect[0].bottom -= mTextSpace;
        mDigRect[0].left += mTextSpace;
        mDigRect[0].right -= mTextSpace;
        mDigRect[0].top = mDigRect[0].bottom - valueHeight;
        if (mDatCnt == 2)
        {
          mDigRect[1] = new Rect(mDigRect[0]);
          mDigRect[0].right = (mDigRect[0].left + mDigRect[0].right) >> 1;
          mDigRect[1].left = mDigRect[0].right;
        }
      }
      mKf = 0.0;
      // Example: a 200-pixel scale for 0..100 gives 2.0 pixels per unit.
      if ((mScMax > mScMin) && (mDatCnt > 0))
      {
        mKf = (double) (mScaleRect.bottom - mScaleRect.top) / (mScMax - mScMin);
      }
      // The zero row is bottom + mScMin * mKf; for -50..50 on 200 pixels with bottom 250 that is
      // 150, the middle. The result is clamped into the scale, so an all-positive range starts at
      // the bottom.
      if ((mView & 512) > 0)
      {
        mYStart = (int) Math.round(mScMin * mKf) + mScaleRect.bottom;
        if (mYStart > mScaleRect.bottom)
        {
          mYStart = mScaleRect.bottom;
        }
        if (mYStart < mScaleRect.top)
        {
          mYStart = mScaleRect.top;
        }
      }
      else
      {
        mYStart = mScaleRect.bottom;
      }
      mLimitPos = new ArrayList<CLimitPos>();
      // For each set MaskLm bit the matching limit (LoRed, LoYel, HiYel, HiRed) becomes a pixel
      // row above the bar bottom; with bottom 250, minimum 0 and 2.0 pixels per unit, a HiRed of
      // 80 lands at row 90.
      for(int i = 0; i < mDatCnt; i++)
      {
        CLimitPos limPos = new CLimitPos();
        for(int j = 0; j < 4; j++)
        {
          if ((mDA[i].MaskLm & (1 << j)) > 0)
          {
            float Value = 0.0f;
            switch (j)
            {
              case 0:
              {
                Value = mDA[i].LoRed;
                break;
              }
              case 1:
              {
                Value = mDA[i].LoYel;
                break;
              }
              case 2:
              {
                Value = mDA[i].HiYel;
                break;
              }
              case 3:
              {
                Value = mDA[i].HiRed;
                break;
              }
            }
            int pos = mBarRect[i].bottom - (int) (Math.round((Value - mScMin) * mKf));
            limPos.setLimit(j, true, pos);
          }
        }
        mLimitPos.add(limPos);
      }
      mY1Old = new int[2];
      // Bars start empty, at their bottom edge.
      for(int i = 0; i < 2; i++)
      {
        mY1Old[i] = (mBarRect[i] != null) ? mBarRect[i].bottom : 0;
      }

      mInitDraw = true;
    }

    /**
     * Runs initDraw once, then draws background, caption, units, short names and the tick scale;
     * bars and readouts come from draw.
     */
    public void drawBack(Canvas can)
    {
      if (mInitDraw == false)
      {
        initDraw();
      }

      switch (mView & 3)
      {
        case 1:
        {
          CDraw.drawFrame(can, mClientRect, mColor);
          break;
        }
        case 2:
        {
          CDraw.drawSolidRect(can, mClientRect, mColorBack);
          break;
        }
        case 3:
        {
          CDraw.drawFrameRect(can, mClientRect, mColor, mColorBack);
          break;
        }
      }

      sTextPaint.setColor(CGraphObj.get().getColor(mColorText));
      sTextPaint.setTextSize(mScaleTextSize);
      sTextPaint.setTextAlign(Paint.Align.CENTER);

      if ((mView & 16) > 0)
      {
        CDraw.drawTextRect(can, mCaption, mCaptionRect, sTextPaint, sBackPaint, false, true, 0, true);
      }

      if ((mView & 32) > 0)
      {
        CDraw.drawTextRect(can, mUnits, mUnitsRect, sTextPaint, sBackPaint, false, true, 0, true);
      }

      // Short names go into the units row in the order of the bars shown: the first shown bar's
      // name left-aligned, the second right-aligned.
      if ((mView & 1024) > 0)
      {
        int cnt = 0;
        for (int i = 0; i < 2; i++)
        {
          if ((mView & (4 << i)) > 0)
          {
            if (i == 0)
            {
              sTextPaint.setTextAlign(Paint.Align.LEFT);
            }
            else
            {
              sTextPaint.setTextAlign(Paint.Align.RIGHT);
            }
            CDraw.drawTextRect(can, mShortName[cnt], mUnitsRect, sTextPaint, sBackPaint, false, true, 2, true);
            cnt++;
          }
        }
      }

      // FStep is half a scale step in pixels; even ticks are long and labelled, odd ones short.
      // Example: step 20 and range 0..100 on 200 pixels give FStep 20, so the labels 0, 20, 40 sit
      // 40 pixels apart.
      double FStep = (double) mScStep * (mScaleRect.bottom - mScaleRect.top) / (2 * (mScMax - mScMin));
      int Value = mScMin;
      sLinePaint.setColor(CGraphObj.get().getColor(mColor));
      sTextPaint.setTextAlign(Paint.Align.CENTER);

      int y = mScaleRect.bottom;
      int i = (mScaleRect.right + mScaleRect.left) >> 1;
      int textHeightHalf = normToFontSize(TH_CAPT, mScaleTextSize) >> 1;
      Rect txtRc = new Rect(mScaleRect);
      int i1 = 0;
      // The do-while always draws the bottom tick; it stops once y passes the top, or when the
      // range or step gives no positive spacing.
      do
      {
        if (i1 % 2 == 0)
        {
          if ((mView & 4) > 0)
          {
            can.drawLine(mScaleRect.left, y, mScaleRect.left + 8, y, sLinePaint);
          }
          if ((mView & 8) > 0)
          {
            can.drawLine(mScaleRect.right, y, mScaleRect.right - 8, y, sLinePaint);
          }
          txtRc.top = y - textHeightHalf;
          txtRc.bottom = y + textHeightHalf;
          CDraw.drawTextRect(can, Integer.toString(Value), txtRc, sTextPaint, sBackPaint, false, true, 0, true);
          Value += mScStep;
        }
        else
        {
          if ((mView & 4) > 0)
          {
            can.drawLine(mScaleRect.left, y, mScaleRect.left + 4, y, sLinePaint);
          }
          if ((mView & 8) > 0)
          {
            can.drawLine(mScaleRect.right, y, mScaleRect.right - 4, y, sLinePaint);
          }
        }
        i1++;
        y = mScaleRect.bottom - (int) Math.round(i1 * FStep);
      }
      while ((y >= mScaleRect.top) && (mScMax > mScMin) && (FStep > 0));
    }

    /**
     * For each shown bar whose value changed, or for all of them on repaint: state 0 blanks the
     * bar, otherwise the new top Y1 is computed from fValue or iValue, clamped to the bar and
     * drawn either fully or as a difference band. The readout and limit lines are drawn after the
     * fill so the lines stay on top.
     */
    @Override public void draw(Canvas can, boolean repaint)
    {
      for(int i = 0; i < mDatCnt; i++)
      {
        CDatHolder.CDatAnalog DA = mDA[i];
        if ((repaint == true) || (DA.Changed == true))
        {
          if (DA.State == 0)
          {
            CDraw.drawSolidRect(can, mBarRect[i], mColorTextBack);
          }
          else
          {
            int Y1;
            if (DA.fFloat > 0)
            {
              // Values grow upward from the bar bottom: Y1 = bottom - (value - min) * mKf; with
              // 2.0 pixels per unit, min 0 and bottom 250, a value of 30 gives 190.
              Y1 = (int) -Math.round((DA.fValue - mScMin) * mKf) + mBarRect[i].bottom;
            }
            else
            {
              Y1 = (int) -Math.round((DA.iValue - mScMin) * mKf) + mBarRect[i].bottom;
            }
            if (Y1 < mBarRect[i].top)
            {
              Y1 = mBarRect[i].top;
            }
            else if (Y1 > mBarRect[i].bottom)
            {
              Y1 = mBarRect[i].bottom;
            }
            Rect Rc = new Rect(mBarRect[i].left + 1, mBarRect[i].top, mBarRect[i].right - 1, mBarRect[i].bottom);
            boolean NeedFullBarDraw = false;
            // A repaint clears the whole bar and fills it again from the baseline.
            if (repaint == true)
            {
              CDraw.drawSolidRect(can, mBarRect[i], mColorTextBack);
              NeedFullBarDraw = true;
            }
            else
            {
              Rect R1 = new Rect(Rc);
              Rect R2 = new Rect(Rc);
              boolean NeedClear = false;
              boolean NeedAddDraw = false;
              if (Y1 != mY1Old[i])
              {
                // Both old and new tops are at or above the baseline: a larger Y1 means the bar
                // shrank, so the band between them is cleared; otherwise the new band is filled.
                // Example: baseline 150, old top 100, new top 120 clears rows 100 to 120.
                if ((Y1 <= mYStart) && (mY1Old[i] <= mYStart))
                {
                  if (Y1 > mY1Old[i])
                  {
                    R1.top = mY1Old[i];
                    R1.bottom = Y1;
                    NeedClear = true;
                  }
                  else
                  {
                    R2.top = Y1;
                    R2.bottom = mY1Old[i];
                    NeedAddDraw = true;
                  }
                }
                else if ((Y1 >= mYStart) && (mY1Old[i] >= mYStart))
                {
                  // Both are below the baseline, where the bar hangs downward: a smaller Y1 means
                  // it shrank toward the baseline, so that band is cleared.
                  if (Y1 < mY1Old[i])
                  {
                    R1.top = Y1;
                    R1.bottom = mY1Old[i];
                    NeedClear = true;
                  }
                  else
                  {
                    R2.top = mY1Old[i];
                    R2.bottom = Y1;
                    NeedAddDraw = true;
                  }
                }
                else if ((Y1 > mYStart) && (mY1Old[i] < mYStart))
                {
                  // Crossing from above to below the baseline clears the old part above it and
                  // fills the new part below it; the next branch is the mirror case.
                  R1.top = mY1Old[i];
                  R1.bottom = mYStart;
                  NeedClear = true;
                  R2.top = mYStart;
                  R2.bottom = Y1;
                  NeedAddDraw = true;
                }
                else if ((Y1 < mYStart) && (mY1Old[i] > mYStart))
                {
                  R1.top = mYStart;
                  R1.bottom = mY1Old[i];
                  NeedClear = true;
                  R2.top = Y1;
                  R2.bottom = mYStart;
                  NeedAddDraw = true;
                }
              }
              if (NeedClear)
              {
                CDraw.drawSolidRect(can, R1, mColorTextBack);
              }
              // If the state changed, the whole bar is refilled in the new state's colour instead
              // of just the new band.
              if (DA.State == DA.StateOld)
              {
                if (NeedAddDraw)
                {
                  CDraw.drawSolidRectState(can, R2, 0, DA.State);
                }
              }
              else
              {
                NeedFullBarDraw = true;
              }
            }
            if (NeedFullBarDraw == true)
            {
              // The fill always spans between the baseline and Y1, whichever of them lies lower on
              // screen.
              Rect R1 = new Rect(Rc);
              if (Y1 > mYStart)
              {
                R1.bottom = Y1;
                R1.top = mYStart;
              }
              else
              {
                R1.bottom = mYStart;
                R1.top = Y1;
              }
              CDraw.drawSolidRectState(can, R1, 0, DA.State);
            }
            mY1Old[i] = Y1;
          }
          // A readout exists only when view bit 64 was set; one bar centres its text, two bars
          // align theirs left and right toward the edges.
          if (mDigRect[i] != null)
          {
          String tmstr = getTextValueA(DA, false);
          int left = mDigRect[i].left;
          if (mDatCnt == 1)
          {
            sTextPaint.setTextAlign(Paint.Align.CENTER);
          }
          else if (i == 0)
          {
            sTextPaint.setTextAlign(Paint.Align.LEFT);
          }
          else
          {
            sTextPaint.setTextAlign(Paint.Align.RIGHT);
          }
          // Text colour follows the data state through CStateColors.
          sTextPaint.setColor(CStateColors.get().getColor(0, DA.State));
          sTextPaint.setTextSize(mFontSize);
          sBackPaint.setColor(CGraphObj.get().getColor(mColorTextBack));
          CDraw.drawTextRect(can, tmstr, mDigRect[i], sTextPaint, sBackPaint, true, true, mTextSpace, true);
          }
          // Limit lines are redrawn on every update because the bar fill may have painted over
          // them.
          for(int j = 0; j < 4; j++)
          {
            if (mLimitPos.get(i).mUses[j])
            {
              int limPos = mLimitPos.get(i).mPos[j];
              sLinePaint.setColor(CVisualDat.getLimitColor(j));
              can.drawLine(mBarRect[i].left, limPos, mBarRect[i].right, limPos, sLinePaint);
            }
          }
        }
      }
    }
  }

  /** Отображение столбца со шкалой, элементы 2
   */
  public class CDatScaleInner2WithLimiter extends CDat
  {
    /**
     * Two bars side by side with a scale drawn once into a cached bitmap, optional headers that
     * light up on signals, and an orange limiter line taken from an edited value while a selector
     * signal is on. View bit 256 merges the two scales into one that spans the middle gap.
     */
    private int mColor;
    private int mColorBack;
    private int mColorText;
    private int mColorTextBack;
    private int mTextSpace;
    private int mScMin;
    private int mScMax;
    private int mScStep;
    private CDatHolder.CDatAnalog mDat[];
    private String mCaption[];
    private String mUnits;
    private int mScaleTextSize;
    private int mFontSize;

    private Rect mCaptionRect[];
    private Rect mUnitsRect;
    private Rect mScaleRect[];
    private Rect mDigRect[];

    /**
     * mKf is pixels per unit inside a bar bitmap, mYStart is the baseline row inside that bitmap
     * rather than a screen row, and mMiddleX is the x that splits the element into two halves.
     */
    double mKf;
    private int mYStart;
    private int mMiddleX;
    private CLimitPos FLimitPos;

    /**
     * Last drawn top per bar in bitmap rows; starts at 0 after initDraw.
     */
    private int[] mY1Old;
    private boolean mInitDraw;

    /**
     * Set in initDraw from view bit 128: the second bar's state-1 fill then uses COLOR_SCALE2.
     */
    private boolean mIsAlterColor;
    private static final int VIEW_SCALEINNER_HEADER = 4;

    private int mScaleHeight;
    private int mScaleWidth;
    private int mSingleScaleWidth;

    /**
     * Scale ticks, labels and limit lines rendered once in initDraw and copied over the bars on
     * each update.
     */
    private Bitmap mScaleBmp;
    private boolean mIsSingleScale;
    private boolean mIsShowValue;
    private boolean mFontStyleBold;

    /**
     * Edited value whose reading sets the row of the limiter line.
     */
    public CEditedDatHolder.CEditedDat mLimitDat; //Ограничитель
    private CDatHolder.CDatDiskr mSelectorDat; //Сигнал выбора использования ограничителя
    private boolean mIsSignalUse; //Подсвечивать заголовки по сигналам
    private CDatHolder.CDatDiskr mSignalDat[]; //Сигналы
    /**
     * Decided once from view bit 512 in the constructor; this class does not override
     * switchDatByUnit, so a later unit switch leaves these bindings alone.
     */
    private boolean mIsSecondUnit;
    private static final int VIEW_SCALEINNER_FROMZERO = 64; //Шкала с нулем внизу
    private static final int VIEW_SCALEINNER_ALTERCOLOR = 128; //На одной из шкал ДАциф покрашена в другой цвет
    private static final int VIEW_SCALEINNER_SINGLE_SCALE = 256; //Одна шкала
    private static final int VIEW_SCALEINNER_SECOND_UNIT = 512; //Вторая единица
    private static final int VIEW_SCALEINNER_SIGNAL_USE = 1024; //Подсвечивать заголовки по сигналам
    private static final int VIEW_SCALEINNER_SHOW_VALUE = 16; //Показывать значения текстом под шкалой

    /**
     * Reads name, origin, size and view bits first, then line, background, text and text
     * background colours, spacing, a skipped field, two analog numbers, two captions, units, scale
     * minimum, maximum and step, font size, font style, the limiter's edited-value number, the
     * selector signal number and two header signal numbers. All numbers are 1-based.
     */
    public CDatScaleInner2WithLimiter(String sPar)
    {
      CIniParams params = new CIniParams(sPar, ";");

      params.getParam();  //Name
      mClientRect.left = params.getParamInt(0);   //X1
      mClientRect.top = params.getParamInt(0);   //Y1
      mClientRect.right = mClientRect.left + params.getParamInt(0);  //X2
      mClientRect.bottom = mClientRect.top + params.getParamInt(0);  //Y2
      mView = params.getParamInt(0);
      // Data and signal lookups below go to the first or the second unit according to this flag.
      mIsSecondUnit = (mView & VIEW_SCALEINNER_SECOND_UNIT) > 0;
      mColor = params.getParamInt(0) - 1;  //Color1
      mColorBack = params.getParamInt(0) - 1;  //Color2
      mColorText = params.getParamInt(0) - 1;
      mColorTextBack = params.getParamInt(0) - 1;
      mTextSpace = params.getParamInt(0);
      params.getParam();           //>mMainParams
      mDat = new CDatHolder.CDatAnalog[2];
      for (int i = 0; i < 2; i++)
      {
        int datInd = params.getParamInt(0) - 1;
        if (!mIsSecondUnit)
        {
          mDat[i] = CDatHolder.get().getAnalog(datInd);
        }
        else
        {
          mDat[i] = CDatHolder.get().getAnalog2(datInd);
        }
      }
      mCaption = new String[2];
      for (int i = 0; i < 2; i++)
      {
        mCaption[i] = params.getParam();
      }
      mUnits = params.getParam();
      mScMin = params.getParamInt(0);
      mScMax = params.getParamInt(0);
      mScStep = params.getParamInt(0);
      mFontSize = getFontSizeFromString(params.getParam());
      int FontStyle = params.getParamInt(0);
      mFontStyleBold = ((FontStyle & FONT_STYLE_MASK_BOLD) != 0);
      mLimitDat = CEditedDatHolder.get().getDat(params.getParamInt(0) - 1); //Ограничитель №
      mSelectorDat = CDatHolder.get().getDiskr(params.getParamInt(0) - 1); //ДД сигнала выбора использования ограничителя
      mIsSignalUse = (mView & VIEW_SCALEINNER_SIGNAL_USE) > 0;
      mSignalDat = new CDatHolder.CDatDiskr[2];
      for (int i = 0; i < 2; i++)
      {
        int datInd = params.getParamInt(0) - 1;
        if (!mIsSecondUnit)
        {
          mSignalDat[i] = CDatHolder.get().getDiskr(datInd);
        }
        else
        {
          mSignalDat[i] = CDatHolder.get().getDiskr2(datInd);
        }
      }

      mScaleBmp = null;
      mInitDraw = false;
    }

    /**
     * Computes the layout once. View bits: 1 frame, 4 headers, 8 units row, 16 value readouts, 64
     * baseline at zero, 128 alternate colour, 256 single scale. Each half is inset by the spacing
     * on both sides of the middle line.
     */
    private void initDraw()
    {
      mIsAlterColor = (mView & VIEW_SCALEINNER_ALTERCOLOR) > 0;
      mIsSingleScale = (mView & VIEW_SCALEINNER_SINGLE_SCALE) > 0;
      mIsShowValue = (mView & VIEW_SCALEINNER_SHOW_VALUE) > 0;
      mScaleTextSize = (int)Math.round(mFontSize * 0.75);
      Rect Rc = new Rect(mClientRect);
      if ((mView & 1) > 0)
      {
        decRect(Rc);
      }
      // Taken from the unshrunk rectangle; since decRect moves both sides by one pixel, the
      // midpoint is the same.
      mMiddleX = (mClientRect.right + mClientRect.left) >> 1;

      if ((mView & 4) > 0)
      {
        mCaptionRect = new Rect[2];
        mCaptionRect[0] = new Rect(Rc);
        mCaptionRect[0].top += mTextSpace;
        mCaptionRect[0].bottom = mCaptionRect[0].top + normToFontSize(14, mScaleTextSize);
        Rc.top = mCaptionRect[0].bottom;
        mCaptionRect[1] = new Rect(mCaptionRect[0]);
        mCaptionRect[0].right = mMiddleX - 1;
        mCaptionRect[1].left = mMiddleX + 1;
      }
      if ((mView & 8) > 0)
      {
        mUnitsRect = new Rect(Rc);
        // The units row has a fixed height of TH_CAPT pixels, while the header rows scale with the
        // font.
        mUnitsRect.bottom = mUnitsRect.top + TH_CAPT;
        Rc.top = mUnitsRect.bottom;
      }

      mScaleRect = new Rect[2];
      mScaleRect[0] = new Rect(Rc);
      mScaleRect[0].bottom -= (mTextSpace + 3);

      if (mIsShowValue)
      {
        // The readout row is 17 pixels plus the font size beyond 9, e.g. 21 pixels for font 13,
        // and is cut from the bottom of the scale.
        int lHeight= TH_AH;
        if (mFontSize > 0)
        {
          lHeight+= (mFontSize - 9);
        }
        mScaleRect[0].bottom -= lHeight;
        mDigRect = new Rect[2];
        mDigRect[0] = new Rect(mClientRect);
        mDigRect[0].bottom -= mTextSpace;
        mDigRect[0].top = mDigRect[0].bottom - lHeight;
        mDigRect[1] = new Rect(mDigRect[0]);
        mDigRect[0].left += mTextSpace;
        mDigRect[0].right = mMiddleX - mTextSpace;
        mDigRect[1].left = mMiddleX + mTextSpace;
        mDigRect[1].right -= mTextSpace;
      }
      mScaleRect[1] = new Rect(mScaleRect[0]);
      mScaleRect[0].left += mTextSpace;
      mScaleRect[0].right = mMiddleX - mTextSpace;
      mScaleRect[1].left = mMiddleX + mTextSpace;
      mScaleRect[1].right -= mTextSpace;
      // mScaleWidth is one half's bar width; mSingleScaleWidth runs from the left half's left edge
      // to the right half's right edge, covering the gap.
      mScaleWidth= mScaleRect[0].right - mScaleRect[0].left;
      mSingleScaleWidth= mScaleRect[1].right - mScaleRect[0].left;
      mScaleHeight= mScaleRect[0].bottom - mScaleRect[0].top;
      // Sizes are forced to at least 1 so that Bitmap.createBitmap, which rejects zero sizes, can
      // still run for a tiny element.
      if (mScaleWidth <= 0)
      {
        mScaleWidth = 1;
      }
      if (mScaleHeight <= 0)
      {
        mScaleHeight = 1;
      }
      mKf = 0.0;
      if (mScMax > mScMin)
      {
        // Six pixels are kept at each end: the minimum maps to row height - 6 and the maximum to
        // row 6. With height 212 and range 0..100, mKf is 2.0 and a value of 50 maps to 212 - 6 -
        // 100 = 106.
        mKf = (double) (mScaleHeight - 12) / (mScMax - mScMin);
      }
      if ((mView & VIEW_SCALEINNER_FROMZERO) > 0)
      {
        // Baseline at the row of value zero, clamped into the bitmap; without bit 64 the bars grow
        // from the bitmap's bottom row.
        mYStart = (int) (Math.round(mScMin * mKf) + mScaleHeight - 6);
        if (mYStart > mScaleHeight)
        {
          mYStart = mScaleHeight;
        }
        if (mYStart < 0)
        {
          mYStart = 0;
        }
      }
      else
      {
        mYStart = mScaleHeight;
      }
      // The cached scale is built only once; for a single scale it spans both halves and the gap.
      if (mScaleBmp == null)
      {
        int scaleWidth;
        if (mIsSingleScale)
        {
          scaleWidth= mSingleScaleWidth;
        }
        else
        {
          scaleWidth= mScaleWidth;
        }
        mScaleBmp= Bitmap.createBitmap(scaleWidth, mScaleHeight, Bitmap.Config.ARGB_8888);
        Canvas scaleCan= new Canvas(mScaleBmp);
        drawScale(scaleCan);
      }
      mY1Old = new int[2];
      mInitDraw = true;
    }

    /**
     * Draws both header cells when bit 4 is set, the only case in which the caption rectangles
     * exist. A cell is teal with white text when signal highlighting is on and its signal reports
     * isSet, otherwise it uses the configured colours.
     */
    public void drawHeaders(Canvas can)
    {
      if ((mView & VIEW_SCALEINNER_HEADER) > 0)
      {
        sTextPaint.setColor(CGraphObj.get().getColor(mColor));
        sTextPaint.setTextAlign(Paint.Align.CENTER);
        sTextPaint.setTextSize(mScaleTextSize);
        for (int i = 0; i < 2; i++)
        {
          if ((mIsSignalUse) && (mSignalDat[i].isSet()))
          {
            sBackPaint.setColor(COLOR_SYGNAL);
            sTextPaint.setColor(COLOR_SYGNAL_TEXT);
          }
          else
          {
            sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
            sTextPaint.setColor(CGraphObj.get().getColor(mColor));
          }
          CDraw.drawTextRect(can, mCaption[i], mCaptionRect[i], sTextPaint, sBackPaint, true, true, 0, true);
        }
      }
    }

    /**
     * Lays out on first use, then draws the background, either a divider at the middle for two
     * scales or a fill over the gap for a single scale, and the headers.
     */
    public void drawBack(Canvas can)
    {
      if (mInitDraw == false)
      {
        initDraw();
      }
      drawGeneralBack(can, mView, mClientRect, mColor, mColorBack);

      if (!mIsSingleScale)
      {
        sLinePaint.setColor(CGraphObj.get().getColor(mColor));
        can.drawLine(mMiddleX, mClientRect.top, mMiddleX, mClientRect.bottom, sLinePaint);
      }
      else
      {
        Rect R= new Rect(mScaleRect[0].right, mScaleRect[0].top, mScaleRect[1].left, mScaleRect[0].bottom);
        CDraw.drawSolidRect(can, R, mColorTextBack); //Закрашиваем серединку
      }

      drawHeaders(can);

      if ((mView & 8) > 0)
      {
      }

    }

    /**
     * True only with highlighting on and either header signal Changed.
     */
    public boolean isSignalChanged()
    {
      return (mIsSignalUse) && (mSignalDat[0].Changed || mSignalDat[1].Changed);
    }

    /**
     * Acts on repaint or when either value, the selector signal or a header signal changed. A
     * header signal change outside a repaint redraws the headers first; a selector change is
     * treated as a repaint, so every bar is redrawn. Each bar is drawn into a temporary bitmap the
     * size of one half and copied to its half, the cached scale goes on top, and the limiter comes
     * last.
     */
    @Override public void draw(Canvas can, boolean repaint)
    {
      if ((repaint == true) || (mDat[0].Changed == true) || (mDat[1].Changed == true) || (mSelectorDat.Changed == true) || isSignalChanged())
      {
        if ((isSignalChanged()) && (repaint == false))
        {
          drawHeaders(can);
        }

        if (mSelectorDat.Changed)
        {
          repaint = true;
        }
        // One temporary bitmap serves both bars; each pass fills it completely with the background
        // before drawing, so the second bar never shows the first.
        Bitmap memBmp= Bitmap.createBitmap(mScaleWidth, mScaleHeight, Bitmap.Config.ARGB_8888);
        Canvas memCan= new Canvas(memBmp);
        for(int i= 0; i < 2; i++)
        {
          // A state change forces the bar to be redrawn even when its height is the same, so its
          // colour updates.
          boolean stateChanged = (mDat[i].State != mDat[i].StateOld);
          if (mIsShowValue)
          {
            // Readouts are redrawn whenever the element redraws; their rectangles exist only when
            // view bit 16 set this flag.
            String tmstr = getTextValueA(mDat[i], false);
            sTextPaint.setTextAlign(Paint.Align.CENTER);
            sBackPaint.setColor(CGraphObj.get().getColor(mColorTextBack));
            sTextPaint.setColor(CStateColors.get().getColor(0, mDat[i].State));
            sTextPaint.setTextSize(mFontSize);

            CDraw.drawTextRect(can, tmstr, mDigRect[i], sTextPaint, sBackPaint, true, true, 0, true);
          }
          int Y1;
          if (mDat[i].fFloat > 0)
          {
            Y1 = (int) Math.round((mDat[i].fValue - mScMin) * mKf);
          }
          else
          {
            Y1 = (int) Math.round((mDat[i].iValue - mScMin) * mKf);
          }
          // Flips to bitmap rows so the minimum sits 6 pixels above the bitmap bottom; the result
          // is then clamped to 0..height.
          Y1 = mScaleHeight - 6 - Y1;

          if (Y1 > mScaleHeight)
          {
            Y1 = mScaleHeight;
          }
          else if (Y1 < 0)
          {
            Y1 = 0;
          }
          if ((Y1 != mY1Old[i]) || (repaint) || (stateChanged))
          {
            // The fill spans from Y1 to the baseline, one pixel in from each side.
            Rect R1 = new Rect(1, Y1, mScaleWidth - 1, mYStart);
            if (Y1 > mYStart)
            {
              R1.top = mYStart;
              R1.bottom = Y1;
            }
            Rect R2= new Rect(0, 0, mScaleWidth, mScaleHeight);
            CDraw.drawSolidRect(memCan, R2, mColorTextBack); //Фон полоски
            // State 1 uses a fixed green, or brown for the second bar when the alternate colour
            // flag is set; other states are filled through CDraw.drawSolidRectState with the state
            // value.
            if (mDat[i].State != 1)
            {
              CDraw.drawSolidRectState(memCan, R1, 0, mDat[i].State);
            }
            else
            {
              sBackPaint.setStyle(Paint.Style.FILL);
              if ((i == 0) || (!mIsAlterColor))
              {
                sBackPaint.setColor(COLOR_SCALE1);
              }
              else
              {
                sBackPaint.setColor(COLOR_SCALE2);
              }
              memCan.drawRect(R1, sBackPaint);
            }
            can.drawBitmap(memBmp, mScaleRect[i].left, mScaleRect[i].top, null);
            // With two scales each half gets its own copy of the scale; with a single scale it is
            // copied once below, after both bars.
            if (!mIsSingleScale)
            {
              can.drawBitmap(mScaleBmp, mScaleRect[i].left, mScaleRect[i].top, null);
            }
            mY1Old[i]= Y1;
          }
        }
        if (mIsSingleScale)
        {
          can.drawBitmap(mScaleBmp, mScaleRect[0].left, mScaleRect[0].top, null);
        }

        // The limiter is shown only while the selector signal passes checkVisible.
        if (isLimiterActive())
        {
          drawLimiter(can);
        }
      }
    }

    /**
     * Paints, in bitmap coordinates, the limit lines of both values across one half's width, then
     * long labelled and short unlabelled ticks on both edges of the scale width, with the labels
     * centred between them.
     */
    private void drawScale(Canvas can)
    {
      sTextPaint.setColor(CGraphObj.get().getColor(mColorText));
      sTextPaint.setTextAlign(Paint.Align.CENTER);
      sTextPaint.setTextSize(mScaleTextSize);
      for(int i= 0; i < 2; i++)
      {
        for (int j = 0; j < 4; j++)
        {
          if ((mDat[i].MaskLm & (1 << j)) > 0)
          {
            float Value = 0.0f;
            switch (j)
            {
              case 0:
              {
                Value = mDat[i].LoRed;
                break;
              }
              case 1:
              {
                Value = mDat[i].LoYel;
                break;
              }
              case 2:
              {
                Value = mDat[i].HiYel;
                break;
              }
              case 3:
              {
                Value = mDat[i].HiRed;
                break;
              }
            }
            // Same value-to-row mapping as the bars: height - 6 - (value - min) * mKf.
            int LimPos = mScaleHeight - 6 - (int) Math.round((Value - mScMin) * mKf);
            sLinePaint.setColor(getLimitColor(j));
            can.drawLine(0, LimPos, mScaleWidth, LimPos, sLinePaint);
          }
        }
      }
      sLinePaint.setColor(CGraphObj.get().getColor(mColorText));
      // Half a step in pixels over the usable height; scale height minus 12 is the same span mKf
      // covers, so the labels line up with the bar tops.
      double FStep = (double) mScStep * (mScaleRect[0].bottom - mScaleRect[0].top - 12) / (2 * (mScMax - mScMin));
      int Value = mScMin;
      int i1, y;
      int scaleWidth;
      if (mIsSingleScale)
      {
        scaleWidth= mSingleScaleWidth;
      }
      else
      {
        scaleWidth= mScaleWidth;
      }
      y= mScaleHeight - 6;
      i1 = scaleWidth >> 1;
      Rect lRect= new Rect(0, 0, scaleWidth, mScaleHeight);
      int i= 0;
      do
      {
        if (i % 2 == 0)
        {
          can.drawLine(0, y, 8, y, sLinePaint);
          can.drawLine(scaleWidth, y, scaleWidth - 8, y, sLinePaint);
          String str = Integer.toString(Value);
          // Passes y - 6 in the argument slot that other callers use for text spacing, with
          // vertical centring off and no background paint.
          CDraw.drawTextRect(can, str, lRect, sTextPaint, null, false, true, y - 6, false);
          Value += mScStep;
        }
        else
        {
          can.drawLine(0, y, 4, y, sLinePaint);
          can.drawLine(scaleWidth, y, scaleWidth - 4, y, sLinePaint);
        }
        i++;
        y = (int) (mScaleHeight - 6 - Math.round(i * FStep));
      }
      while((y >= 0) && (mScMax > mScMin) && (FStep > 0));
    }


    /**
     * Draws an orange line across the whole element at the limiter value, with 16-pixel triangles
     * at both edges pointing inward. Its row is the scale's screen top plus mYStart minus (value -
     * min) * mKf; top 40, baseline 212, value 50, min 0 and mKf 2.0 give row 152.
     */
    private void drawLimiter(Canvas can)
    {
      int LIMITER_COLOR= COLOR_ORANGE;
      int LimValue= mLimitDat.getValue();
      int tSz= 16;
      int LimPosY= mScaleRect[0].top + mYStart - (int) Math.round((LimValue - mScMin) * mKf);
      sLinePaint.setColor(LIMITER_COLOR);
      can.drawLine(mClientRect.left, LimPosY, mClientRect.right, LimPosY, sLinePaint);
      // Рисуем треугольники слева
      Point pt[]= new Point[3];
      for (int i= 0; i < 3; i++)
      {
        pt[i]= new Point();
      }
      // Left triangle: two corners on the left edge 8 pixels above and below the line, and the tip
      // 16 pixels inward on the line.
      pt[0].x= mClientRect.left;
      pt[0].y= LimPosY - 8;
      pt[1].x= pt[0].x + tSz;
      pt[1].y= LimPosY;
      pt[2].x= pt[0].x;
      pt[2].y= LimPosY + 8;
      CDraw.drawFillTriangle(can, LIMITER_COLOR, pt[0], pt[1], pt[2]);
      // Рисуем треугольники справа
      pt[0].x= mClientRect.right;
      // The right triangle mirrors it, reusing the same y values.
      pt[1].x= pt[0].x - tSz;
      pt[2].x= pt[0].x;
      CDraw.drawFillTriangle(can, LIMITER_COLOR, pt[0], pt[1], pt[2]);
    }

    /**
     * A selector that is null counts as active, since checkVisible treats null as visible.
     */
    public boolean isLimiterActive()
    {
      return (checkVisible(mSelectorDat));
    }
  }

  /** Отображение столбца со шкалой, элементы 1
   */
  private class CDatScaleInner extends CDat
  {
    /**
     * Single-bar version of the scale: one value, a caption, an optional readout and a scale with
     * limit lines. Its draw paints the scale again into every update bitmap before copying it to
     * the screen.
     */
    private int mColor;
    private int mColorBack;
    private int mColorText;
    private int mColorTextBack;
    private int mTextSpace;
    private int mScMin;
    private int mScMax;
    private int mScStep;
    private CDatHolder.CDatAnalog mDA;
    private String mCaption;
    private String mUnits;
    private int mScaleTextSize;
    private int mFontSize;

    private Rect mCaptionRect;
    private Rect mUnitsRect;
    private Rect mScaleRect;
    private Rect mDigRect;

    double mKf;
    private int mYStart;
    private CLimitPos FLimitPos;

    private int mY1Old;
    private boolean mInitDraw;

    private int mScaleWidth;
    private int mScaleHeight;
    private boolean mIsAlterColor;
    private boolean mFontStyleBold;

    private static final int VIEW_SCALEINNER_HEADER = 4;
    private static final int VIEW_SCALEINNER_UNIT = 8;
    private static final int VIEW_SCALEINNER_FROMZERO = 64; //Шкала с нулем внизу
    private static final int VIEW_SCALEINNER_ALTERCOLOR = 128; //Покрасить стандартную шкалу другого цвета
    private static final int VIEW_SCALEINNER_SHOW_VALUE = 16; //Показывать значения текстом под шкалой

    private Bitmap mScaleBmp;

    /**
     * Reads name, origin, size, view bits, four colours, spacing, a skipped field, one analog
     * number, caption, units, scale minimum, maximum and step, font size and font style; the value
     * always comes from the first unit.
     */
    public CDatScaleInner(String sPar)
    {
      CIniParams params = new CIniParams(sPar, ";");

      params.getParam();  //Name
      mClientRect.left = params.getParamInt(0);   //X1
      mClientRect.top = params.getParamInt(0);   //Y1
      mClientRect.right = mClientRect.left + params.getParamInt(0);  //X2
      mClientRect.bottom = mClientRect.top + params.getParamInt(0);  //Y2
      mView = params.getParamInt(0);
      mColor = params.getParamInt(0) - 1;  //Color1
      mColorBack = params.getParamInt(0) - 1;  //Color2
      mColorText = params.getParamInt(0) - 1;
      mColorTextBack = params.getParamInt(0) - 1;
      mTextSpace = params.getParamInt(0);
      params.getParam();           //>mMainParams
      mDA = CDatHolder.get().getAnalog(params.getParamInt(0) - 1);
      mCaption = params.getParam();
      mUnits = params.getParam();
      mScMin = params.getParamInt(0);
      mScMax = params.getParamInt(0);
      mScStep = params.getParamInt(0);
      mFontSize = getFontSizeFromString(params.getParam());
      int FontStyle= params.getParamInt(0);
      mFontStyleBold= ((FontStyle & FONT_STYLE_MASK_BOLD) != 0);

      mIsAlterColor= (mView & VIEW_SCALEINNER_ALTERCOLOR) > 0;

      mScaleBmp= null;
      mInitDraw = false;
    }

    /**
     * Same layout rules as the two-bar class but on one full-width scale: header from bit 4, units
     * row from bit 8, readout from bit 16, zero baseline from bit 64.
     */
    private void initDraw()
    {
      mScaleTextSize = (int)Math.round(mFontSize * 0.75);
      Rect Rc = new Rect(mClientRect);
      if ((mView & 1) > 0)
      {
        decRect(Rc);
      }

      if ((mView & 4) > 0)
      {
        mCaptionRect = new Rect(Rc);
        mCaptionRect.top += mTextSpace;
        mCaptionRect.bottom = mCaptionRect.top + normToFontSize(14, mScaleTextSize);
        Rc.top = mCaptionRect.bottom;
      }
      if ((mView & VIEW_SCALEINNER_UNIT) > 0)
      {
        mUnitsRect = new Rect(Rc);
        mUnitsRect.bottom = mUnitsRect.top + TH_CAPT;
        Rc.top = mUnitsRect.bottom;
      }

      mScaleRect = new Rect(Rc);
      mScaleRect.bottom -= (mTextSpace + 3);
      mScaleRect.left += mTextSpace;
      mScaleRect.right -= mTextSpace;

      if ((mView & VIEW_SCALEINNER_SHOW_VALUE) > 0)
      {
        int lHeight= TH_AH;
        if (mFontSize > 0)
        {
          lHeight+= (mFontSize - 9);
        }
        mScaleRect.bottom -= lHeight;
        mDigRect = new Rect(mClientRect);
        mDigRect.bottom -= mTextSpace;
        mDigRect.left += mTextSpace;
        mDigRect.right -= mTextSpace;
        mDigRect.top = mDigRect.bottom - lHeight;
      }

      mScaleWidth= mScaleRect.right - mScaleRect.left;
      mScaleHeight= mScaleRect.bottom - mScaleRect.top;
      mKf = 0.0;
      if (mScMax > mScMin)
      {
        // Six-pixel margins at both ends, as in the two-bar scale; 212 pixels for 0..100 gives
        // 2.0.
        mKf = (double) (mScaleHeight - 12) / (mScMax - mScMin);
      }
      if ((mView & VIEW_SCALEINNER_FROMZERO) > 0)
      {
        mYStart = (int) (Math.round(mScMin * mKf) + mScaleHeight - 6);
        if (mYStart > mScaleHeight)
        {
          mYStart = mScaleHeight;
        }
        if (mYStart < 0)
        {
          mYStart = 0;
        }
      }
      else
      {
        mYStart = mScaleHeight;
      }

      if (mScaleBmp == null)
      {
        mScaleBmp= Bitmap.createBitmap(mScaleWidth, mScaleHeight, Bitmap.Config.ARGB_8888);
        Canvas scaleCan= new Canvas(mScaleBmp);
        drawScale(scaleCan);
      }

      mInitDraw = true;
    }

    /**
     * Lays out on first use, then draws background and header; bar, readout and scale come from
     * draw.
     */
    public void drawBack(Canvas can)
    {
      if (mInitDraw == false)
      {
        initDraw();
      }
      drawGeneralBack(can, mView, mClientRect, mColor, mColorBack);
      sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
      sTextPaint.setColor(CGraphObj.get().getColor(mColor));
      if ((mView & VIEW_SCALEINNER_HEADER) > 0)
      {
        sTextPaint.setTextAlign(Paint.Align.CENTER);
        sTextPaint.setTextSize(mScaleTextSize);
        CDraw.drawTextRect(can, mCaption, mCaptionRect, sTextPaint, sBackPaint, true, true, 0, true);
      }

      if ((mView & VIEW_SCALEINNER_UNIT) > 0)
      {
      }
    }

    /**
     * On repaint or a changed value: draws the readout, computes the bar top in bitmap rows, and
     * when the top or the state moved, paints a fresh bitmap with background, fill and scale and
     * copies it to the screen.
     */
    @Override public void draw(Canvas can, boolean repaint)
    {
      if ((repaint == true) || (mDA.Changed == true))
      {
        boolean stateChanged = (mDA.State != mDA.StateOld);
        String tmstr = getTextValueA(mDA, false);
        sTextPaint.setTextAlign(Paint.Align.CENTER);
        sBackPaint.setColor(CGraphObj.get().getColor(mColorTextBack));
        sTextPaint.setColor(CStateColors.get().getColor(0, mDA.State));
        sTextPaint.setTextSize(mFontSize);

        CDraw.drawTextRect(can, tmstr, mDigRect, sTextPaint, sBackPaint, true, true, 0, true);
        int Y1;
        if (mDA.fFloat > 0)
        {
          Y1 = (int) Math.round((mDA.fValue - mScMin) * mKf);
        }
        else
        {
          Y1 = (int) Math.round((mDA.iValue - mScMin) * mKf);
        }
        Y1 = mScaleHeight - 6 - Y1;

        if (Y1 > mScaleHeight)
        {
          Y1 = mScaleHeight;
        }
        else if (Y1 < 0)
        {
          Y1 = 0;
        }
        // mY1Old starts at 0, so the first update redraws unless the value sits exactly at the top
        // row.
        if ((Y1 != mY1Old) || (repaint) || (stateChanged))
        {
          Bitmap memBmp= Bitmap.createBitmap(mScaleWidth, mScaleHeight, Bitmap.Config.ARGB_8888);
          Canvas memCan= new Canvas(memBmp);
          Rect R1 = new Rect(1, Y1, mScaleWidth - 1, mYStart);
          if (Y1 > mYStart)
          {
            R1.top = mYStart;
            R1.bottom = Y1;
          }
          Rect R2= new Rect(0, 0, mScaleWidth, mScaleHeight);
          CDraw.drawSolidRect(memCan, R2, mColorTextBack); //Фон полоски
          if (mDA.State != 1)
          {
            CDraw.drawSolidRectState(memCan, R1, 0, mDA.State);
          }
          else
          {
            sBackPaint.setStyle(Paint.Style.FILL);
            // State 1 is green, or brown with view bit 128.
            if (!mIsAlterColor)
            {
              sBackPaint.setColor(COLOR_SCALE1);
            }
            else
            {
              sBackPaint.setColor(COLOR_SCALE2);
            }
            memCan.drawRect(R1, sBackPaint);
          }
          drawScale(memCan);
          can.drawBitmap(memBmp, mScaleRect.left, mScaleRect.top, null);
          mY1Old= Y1;
        }
      }
    }

    /**
     * Same as the two-bar scale drawing, limited to one value and one scale width.
     */
    private void drawScale(Canvas can)
    {
      sTextPaint.setColor(CGraphObj.get().getColor(mColorText));
      sTextPaint.setTextAlign(Paint.Align.CENTER);
      sTextPaint.setTextSize(mScaleTextSize);
      for (int j = 0; j < 4; j++)
      {
        if ((mDA.MaskLm & (1 << j)) > 0)
        {
          float Value = 0.0f;
          switch (j)
          {
            case 0:
            {
              Value = mDA.LoRed;
              break;
            }
            case 1:
            {
              Value = mDA.LoYel;
              break;
            }
            case 2:
            {
              Value = mDA.HiYel;
              break;
            }
            case 3:
            {
              Value = mDA.HiRed;
              break;
            }
          }
          int LimPos = mScaleHeight - 6 - (int) Math.round((Value - mScMin) * mKf);
          sLinePaint.setColor(getLimitColor(j));
          can.drawLine(0, LimPos, mScaleWidth, LimPos, sLinePaint);
        }
      }
      sLinePaint.setColor(CGraphObj.get().getColor(mColorText));
      double FStep = (double) mScStep * (mScaleRect.bottom - mScaleRect.top - 12) / (2 * (mScMax - mScMin));
      int Value = mScMin;
      int i1, y;
      y= mScaleHeight - 6;
      i1 = mScaleWidth >> 1;
      Rect lRect= new Rect(0, 0, mScaleWidth, mScaleHeight);
      int i= 0;
      do
      {
        if (i % 2 == 0)
        {
          can.drawLine(0, y, 8, y, sLinePaint);
          can.drawLine(mScaleWidth, y, mScaleWidth - 8, y, sLinePaint);
          String str = Integer.toString(Value);
          CDraw.drawTextRect(can, str, lRect, sTextPaint, null, false, true, y - 6, false);
          Value += mScStep;
        }
        else
        {
          can.drawLine(0, y, 4, y, sLinePaint);
          can.drawLine(mScaleWidth, y, mScaleWidth - 4, y, sLinePaint);
        }
        i++;
        y = (int) (mScaleHeight - 6 - Math.round(i * FStep));
      }
      while((y >= 0) && (mScMax > mScMin) && (FStep > 0));
    }
  }

  /** Таблица дискретных
   */
  private class CDatDiskrTable extends CDat
  {
    /**
     * Column of discrete signals, each a small square coloured by value and state with its short
     * name beside it. Names, caption and frame are rendered once into a background bitmap; draw
     * only recolours the squares.
     */
    private int mColorFrame;
    private int mColorBack;
    private int mTextSpace;
    private int mDiGroup;
    private String mText;
    private int mDatNo;
    private int mDatCount;
    private int mFontSize;

    private boolean mInitDraw;
    private boolean mInitDat;

    private ArrayList<Rect> mRectDatSquare;
    private ArrayList<Rect> mRectDatText;
    private Rect mRectText;
    private ArrayList<CDatHolder.CDatDiskr> mDat;
    private CDatHolder.CDatGroup<CDatHolder.CDatDiskr> mGroup;
    private Bitmap mBackBmp;

    /**
     * Reads name, origin, size, frame and background colours, view bits, spacing, a skipped field,
     * a 1-based group number, caption text, a 1-based first signal number and a count; the font
     * size is not read from the description.
     */
    public CDatDiskrTable(String sPar)
    {
      CIniParams params = new CIniParams(sPar, ";");

      params.getParam();  //Name
      mClientRect.left = params.getParamInt(0);   //X1
      mClientRect.top = params.getParamInt(0);   //Y1
      mClientRect.right = mClientRect.left + params.getParamInt(0);  //X2
      mClientRect.bottom = mClientRect.top + params.getParamInt(0);  //Y2
      mColorFrame = params.getParamInt(0) - 1;  //Color1
      mColorBack = params.getParamInt(0) - 1;  //Color2
      mView = params.getParamInt(0);
      mTextSpace = params.getParamInt(0);
      params.getParam();   //mMainParams
      mDiGroup = params.getParamInt(0);
      mText = params.getParam();
      mDatNo = params.getParamInt(0);
      mDatCount = params.getParamInt(0);
      mFontSize = getFontSizeFromString("");

      mInitDraw = false;
      mInitDat = false;

      mGroup = null;
    }

    /**
     * Picks the signals. A group number above 0 takes that group's first mDatCount members, or all
     * of them when the count is 0 or too large; a missing group gives none. Otherwise signals
     * start at mDatNo, trimmed to the holder's count: with 10 signals, start 8 and count 5,
     * indices 7 to 9 are used.
     */
    private void initDat()
    {
      mDat = new ArrayList<CDatHolder.CDatDiskr>();
      CDatHolder datHolder = CDatHolder.get();
      if (mDiGroup > 0)
      {
        mDiGroup--;
        mGroup = datHolder.mGroupListDiskr.GetGroup(mDiGroup);
        if (mGroup != null)
        {
          if ((mDatCount == 0) || (mDatCount > mGroup.GetLength()))
          {
            mDatCount = mGroup.GetLength();
          }
          for (int i = 0; i < mDatCount; i++)
          {
            mDat.add(mGroup.GetDat(i));
          }
        }
        else
        {
          mDatCount = 0;
        }
      }
      else
      {
        // A start of 0 or past the end yields an empty list and returns before mInitDat is set, so
        // the same check repeats on every drawBack.
        if ((mDatNo == 0) || (mDatNo > datHolder.getDiskrCount()))
        {
          mDatCount = 0;
          return;
        }
        // Converted to 0-based here; the successful pass then sets mInitDat, so the decrement does
        // not repeat.
        mDatNo--;
        if (mDatNo + mDatCount > datHolder.getDiskrCount())
        {
          mDatCount = datHolder.getDiskrCount() - mDatNo;
        }
        for (int i = 0; i < mDatCount; i++)
        {
          mDat.add(datHolder.getDiskr(mDatNo + i));
        }
      }
      mInitDat = true;
    }

    /**
     * Renders the static part into a bitmap of the element's size in bitmap coordinates, then
     * shifts the square rectangles to screen coordinates. Bits: 0 and 1 background through
     * drawGeneralBack, 2 also shrinks inside the frame, 4 caption row (8 takes the group name), 16
     * frames each square.
     */
    private void initDraw()
    {
      mRectDatSquare = new ArrayList<Rect>();
      mRectDatText = new ArrayList<Rect>();
      mBackBmp = Bitmap.createBitmap(mClientRect.width(), mClientRect.height(), Bitmap.Config.ARGB_8888);
      Canvas backCan = new Canvas(mBackBmp);
      Rect Rc = new Rect(0, 0, mBackBmp.getWidth() - 1, mBackBmp.getHeight() - 1);
      int captionHeight = normToFontSize(TH_CAPT, mFontSize);
      drawGeneralBack(backCan, mView, Rc, mColorFrame, mColorBack);

      sTextPaint.setColor(CGraphObj.get().getColor(mColorFrame));
      sTextPaint.setTextSize(mFontSize);

      sLinePaint.setColor(CGraphObj.get().getColor(mColorFrame));
      if ((mView & 2) > 0)
      {
        decRect(Rc);
      }

      if ((mView & 4) > 0)
      {
        if (((mView & 8) > 0) && (mDiGroup > 0) && (mGroup != null))
          mText = mGroup.GetName();
        sTextPaint.setTextAlign(Paint.Align.CENTER);
        Rect Rc1 = new Rect(Rc);
        Rc1.left += mTextSpace;
        Rc1.right -= mTextSpace;
        Rc1.top += mTextSpace;
        Rc1.bottom = Rc1.top + mTextSpace + captionHeight;
        CDraw.drawTextRect(backCan, mText, Rc1, sTextPaint, sBackPaint, false, true, 0, true);
        backCan.drawLine(Rc1.left, Rc1.bottom, Rc1.right, Rc1.bottom, sLinePaint);
        Rc.top = Rc1.bottom;
      }

      // Rows are 18 pixels apart; each square is 18 wide and 16 tall, 3 pixels in from the left
      // and 4 below the caption, and the names start 3 pixels to its right.
      int RawHeight = SC_WIDTH_MIN;
      Rect RcSquare = new Rect();

      RcSquare.left = Rc.left + 3;
      RcSquare.right = RcSquare.left + SC_WIDTH_MIN;
      RcSquare.top = Rc.top + 4;
      RcSquare.bottom = RcSquare.top + (RawHeight - 2);
      Rect RcText = new Rect(RcSquare);

      RcText.left = RcSquare.right + 3;
      RcText.right = Rc.right - 2;

      sTextPaint.setTextAlign(Paint.Align.LEFT);
      for (int i = 0; i < mDatCount; i++)
      {
        mRectDatSquare.add(new Rect(RcSquare));
        RcSquare.top += RawHeight;
        RcSquare.bottom += RawHeight;
        CDraw.drawTextRect(backCan, mDat.get(i).ShortName, RcText, sTextPaint, sBackPaint, false, true, 0, true);
        RcText.top += RawHeight;
        RcText.bottom += RawHeight;
      }

      for(Rect rc : mRectDatSquare)
      {
        if ((mView & 16) > 0)
        {
          CDraw.drawFrame(backCan, rc, mColorFrame);
          decRect(rc);
        }
        // Squares were laid out in bitmap coordinates; the offset makes them usable directly on
        // the screen canvas in draw.
        rc.offset(mClientRect.left, mClientRect.top);
      }
      mInitDraw = true;
    }

    /**
     * Selection and layout run lazily on the first call, in that order, because the layout needs
     * the signal list.
     */
    @Override public void drawBack(Canvas can)
    {
      if (mInitDat == false)
      {
        initDat();
      }
      if (mInitDraw == false)
      {
        initDraw();
      }

      can.drawBitmap(mBackBmp, mClientRect.left, mClientRect.top, null);
    }

    /**
     * On repaint or a changed signal, a square whose value is 0 while its state is nonzero shows
     * the table background; every other combination, state 0 included, is filled through
     * CDraw.drawSolidRectState with the state.
     */
    @Override public void draw(Canvas can, boolean repaint)
    {
      for (int i = 0; i < mDat.size(); i++)
      {
        CDatHolder.CDatDiskr dat = mDat.get(i);
        if ((repaint == true) || (dat.Changed == true))
        {
          Rect rc = mRectDatSquare.get(i);
          if ((dat.iValue ==  0) && ( dat.State != 0))
          {
            CDraw.drawSolidRect(can, rc, mColorBack);
          }
          else
          {
            CDraw.drawSolidRectState(can, rc, 0, dat.State);
          }
        }
      }
    }
  }

  /** Таблица аналоговых
   */
  private class CDatAnalogTable extends CDat
  {
    /**
     * Row of vertical bars, one per analog value, with optional caption, names above, readouts
     * below, a labelled scale on the left and dashed grid lines. Frame, scale and empty bars are
     * cached in a bitmap; draw updates the bars from their bottom edge.
     */
    private int mColorFrame;
    private int mColorBack;
    private int mColorText;
    private int mColorTextBack;
    private int mTextSpace;
    private int mDatNo;
    String mText;
    private int mScMin;
    private int mScMax;
    private int mScStep;
    private int mDatCount;
    private int mAnGroup;
    private int mFontSize;
    private int mScaleTextSize;

    private boolean mInitDat;
    private boolean mInitDraw;

    double mKf;
    ArrayList<CDatHolder.CDatAnalog> mDat;
    ArrayList<CLimitPos> mLimitPos;
    int mY1Old[];
    private int mStepCnt;
    private Bitmap mBackBmp;
    ArrayList<Rect> mRcDatV;
    ArrayList<Rect> mRcDatB;
    private int mDatInd[];

    /**
     * Reads name, origin, size, frame and background colours, view bits, text and text background
     * colours, spacing, a skipped field, the first value number, caption, scale minimum, maximum
     * and step, count, group number and font size.
     */
    public CDatAnalogTable(String sPar)
    {
      CIniParams params = new CIniParams(sPar, ";");

      params.getParam();  //Name
      mClientRect.left = params.getParamInt(0);   //X1
      mClientRect.top = params.getParamInt(0);   //Y1
      mClientRect.right = mClientRect.left + params.getParamInt(0);  //X2
      mClientRect.bottom = mClientRect.top + params.getParamInt(0);  //Y2
      mColorFrame = params.getParamInt(0) - 1;  //Color1
      mColorBack = params.getParamInt(0) - 1;  //Color2
      mView = params.getParamInt(0);
      mColorText = params.getParamInt(0) - 1;
      mColorTextBack = params.getParamInt(0) - 1;
      mTextSpace = params.getParamInt(0);
      params.getParam();           //>mMainParams
      mDatNo = params.getParamInt(0);
      mText = params.getParam();
      mScMin = params.getParamInt(0);
      mScMax = params.getParamInt(0);
      mScStep = params.getParamInt(0);
      mDatCount = params.getParamInt(0);
      mAnGroup = params.getParamInt(0);
      mFontSize = getFontSizeFromString(params.getParam());

      mInitDat = false;
      mInitDraw = false;
    }

    /**
     * Same selection rules as the discrete table, using analog groups. It also records each
     * value's index so switchDatByUnit can fetch the same set from the other unit.
     */
    private void initDat()
    {
      mDat = new ArrayList<CDatHolder.CDatAnalog>();
      CDatHolder datHolder = CDatHolder.get();
      if (mAnGroup > 0)
      {
        mAnGroup--;
        CDatHolder.CDatGroup<CDatHolder.CDatAnalog> Group = datHolder.mGroupListAnalog.GetGroup(mAnGroup);
        if (Group != null)
        {
          if ((mDatCount == 0) || (mDatCount > Group.GetLength()))
          {
            mDatCount = Group.GetLength();
          }
          for(int i= 0; i < mDatCount; i++)
          {
            mDat.add(Group.GetDat(i));
          }
        }
        else
        {
          mDatCount= 0;
        }
      }
      else
      {
        if ((mDatNo == 0) || (mDatNo > datHolder.getAnalogCount()))
        {
          mDatCount = 0;
          return;
        }
        mDatNo--;
        if (mDatNo + mDatCount > datHolder.getAnalogCount())
        {
          mDatCount = datHolder.getAnalogCount() - mDatNo;
        }
        for(int i= 0; i < mDatCount; i++)
        {
          mDat.add(datHolder.getAnalog(mDatNo + i));
        }
      }
      mDatInd= new int[mDatCount];
      for(int i= 0; i < mDatCount; i++)
      {
        mDatInd[i]= mDat.get(i).index;
      }
      mInitDat = true;
    }

    /**
     * Rebuilds the list from the stored indices in the same order; it relies on initDat having
     * run, since mDat and mDatInd are created there. Limit rows are not recomputed.
     */
    @Override
    public void switchDatByUnit(boolean isSecondUnit)
    {
      mDat.clear();
      for(int i= 0; i < mDatCount; i++)
      {
        if (!isSecondUnit)
        {
          mDat.add(CDatHolder.get().getAnalog(mDatInd[i]));
        }
        else
        {
          mDat.add(CDatHolder.get().getAnalog2(mDatInd[i]));
        }
      }
    }

    /**
     * Bits: 0 and 1 background, 1 also shrinks inside the frame, 4 caption, 64 names row on top,
     * 128 readout row at the bottom, 32 scale column on the left (plus a 7-pixel margin at an end
     * that has no names or readouts), 8 dashed grid lines at the labelled ticks.
     */
    private void initDraw()
    {
      mScaleTextSize = (int)Math.round(mFontSize * 0.75);
      mRcDatV = new ArrayList<Rect>();
      mRcDatB = new ArrayList<Rect>();
      mY1Old = new int[mDatCount];
      mBackBmp = Bitmap.createBitmap(mClientRect.width(), mClientRect.height(), Bitmap.Config.ARGB_8888);
      Canvas backCan = new Canvas(mBackBmp);
      Rect Rc = new Rect(0, 0, mBackBmp.getWidth() - 1, mBackBmp.getHeight() - 1);
      drawGeneralBack(backCan, mView, Rc, mColorFrame, mColorBack);
      if ((mView & 1) > 0)
      {
        decRect(Rc);
      }
      int valueHeight = normToFontSize(TH_AH, mFontSize);
      int captionHeight = normToFontSize(TH_CAPT, mScaleTextSize);
      sTextPaint.setColor(CGraphObj.get().getColor(mColorFrame));
      sTextPaint.setTextSize(mScaleTextSize);
      sTextPaint.setTextAlign(Paint.Align.CENTER);
      sLinePaint.setColor(CGraphObj.get().getColor(mColorFrame));
      if ((mView & 4) > 0)
      {
        Rect Rc1 = new Rect(Rc);
        Rc1.left += mTextSpace;
        Rc1.right -= mTextSpace;
        Rc1.top += mTextSpace;
        Rc1.bottom = Rc1.top + mTextSpace + captionHeight;
        CDraw.drawTextRect(backCan, mText, Rc1, sTextPaint, sBackPaint, false, true, 0, true);
        backCan.drawLine(Rc1.left, Rc1.bottom, Rc1.right, Rc1.bottom, sLinePaint);
        Rc.top = Rc1.bottom;
      }

      Rect RcNames = new Rect(Rc);
      Rect RcValues = new Rect(Rc);
      if ((mView & 64) > 0)
      {
        RcNames.bottom = RcNames.top + captionHeight;
        Rc.top = RcNames.bottom;
      }
      else if ((mView & 32) > 0)
      {
        Rc.top += 7;
      }

      if ((mView & 128) > 0)
      {
        RcValues.top = RcValues.bottom - valueHeight - 1;
        Rc.bottom = RcValues.top;
      }
      else if ((mView & 32) > 0)
      {
        Rc.bottom -= 7;
      }

      Rect RcBars = new Rect(Rc);
      // Scale fallbacks: an empty or inverted range is widened by 100 and a zero step becomes 10,
      // so min 0, max 0, step 0 becomes 0..100 in 10 steps. The fields keep these values for draw.
      if (mScMax <= mScMin)
        mScMax += 100;
      if (mScStep == 0)
        mScStep = 10;
      if (mScStep > mScMax - mScMin)
        mScStep = mScMax - mScMin;
      // Integer step count, used to find the wider of the first and last labels.
      mStepCnt= (mScMax - mScMin) / mScStep;
      if ((mView & 32) > 0)
      {
        String S0;
        String S1 = Integer.toString(mScMin);
        String S2 = Integer.toString(mScMin + mScStep * mStepCnt);
        if (S1.length() > S2.length())
          S0 = S1;
        else
          S0 = S2;
        Rect rcSize = new Rect();
        sTextPaint.getTextBounds(S0, 0, S0.length(), rcSize);

        Rect RcScale = new Rect(RcBars);
        // The scale column is the widest label plus 14 pixels, and bars, names and readouts start
        // to its right.
        RcScale.right = RcScale.left + rcSize.width() + 3 + 11;
        RcBars.left = RcScale.right;
        RcNames.left = RcScale.right;
        RcValues.left = RcScale.right;

        // Half a step in pixels; even ticks get a label and, with bit 8, a dashed line across the
        // bars.
        double FStep = (double) mScStep * (RcScale.bottom - RcScale.top) / (2 * (mScMax - mScMin));
        int i= 0;
        int Value = mScMin;
        int y = RcScale.bottom;
        Rect txtRc = new Rect(RcScale);
        txtRc.right -= 8;
        sDashLinePaint.setColor(sLinePaint.getColor());
        do
        {
          if (i % 2 == 0)
          {
            backCan.drawLine(RcScale.right, y, RcScale.right - 8, y, sLinePaint);
            String S;
            S = Integer.toString(Value);
            txtRc.top = y - 6;
            txtRc.bottom = y + 6;
            CDraw.drawTextRect(backCan, S, txtRc, sTextPaint, sBackPaint, false, true, 0, true);
            Value += mScStep;
            if ((mView & 8) > 0)
            {
              backCan.drawLine(RcBars.left, y, RcBars.right, y, sDashLinePaint);
            }
          }
          else
          {
            backCan.drawLine(RcScale.right, y, RcScale.right - 4, y, sLinePaint);
          }
          i++;
          y = RcScale.bottom - (int) Math.round(i * FStep);
        }
        while(y >= RcScale.top);
      }
      if ((mView & 128) > 0)
      {
        CDraw.drawSolidRect(backCan, RcValues, mColorTextBack);
      }
      backCan.drawLine(RcBars.left, RcBars.top, RcBars.right, RcBars.top, sLinePaint);
      backCan.drawLine(RcBars.left, RcBars.bottom, RcBars.right, RcBars.bottom, sLinePaint);
      backCan.drawLine(RcBars.left, RcBars.top, RcBars.left, ((mView & 128) > 0) ? RcValues.bottom : RcBars.bottom, sLinePaint);

      if (mDatCount > 0)
      {
        // Bars share the width evenly: 300 pixels and 4 values give 75-pixel columns; each bar is
        // 18 pixels centred in its column, then shrunk to 16 by decRect.
        double fWidth= (double)(RcBars.right - RcBars.left) / mDatCount;
        Rect txtRc = new Rect(RcNames);
        for (int i = 0; i < mDatCount; i++)
        {
          txtRc.left= RcBars.left + (int)Math.round(i * fWidth);
          txtRc.right= RcBars.left + (int)Math.round((i + 1) * fWidth);
          if ((mView & 64) > 0)
          {
            CDraw.drawTextRect(backCan, mDat.get(i).ShortName, txtRc, sTextPaint, sBackPaint, false, true, 0, true);
          }
          if ((mView & 128) > 0)
          {
            Rect Rc1 = new Rect(RcValues);
            Rc1.left = txtRc.left;
            Rc1.right = txtRc.right;
            decRect(Rc1);
            mRcDatV.add(Rc1);
          }
          Rect Rc1 = new Rect(RcBars);
          Rc1.left = (txtRc.left + txtRc.right - SC_WIDTH_MIN) >> 1;
          Rc1.right = Rc1.left + SC_WIDTH_MIN;
          decRect(Rc1);
          mRcDatB.add(Rc1);
          CDraw.drawSolidRect(backCan, Rc1, mColorTextBack);
        }
      }

      mKf = 0.0;
      if (mScMax > mScMin)
      {
        // Pixels per unit; the range is positive here because of the fallbacks above.
        mKf = (double) (RcBars.bottom - RcBars.top) / (mScMax - mScMin);
      }

      // Readout and bar rectangles move from bitmap to screen coordinates, as does RcBars, from
      // which the limit rows below are measured.
      for(Rect rc : mRcDatV)
      {
        rc.offset(mClientRect.left, mClientRect.top);
      }

      for(Rect rc : mRcDatB)
      {
        rc.offset(mClientRect.left, mClientRect.top);
      }
      RcBars.offset(mClientRect.left, mClientRect.top);

      for(int i= 0; i < mDatCount; i++)
      {
        // Bars start empty, at their bottom edge.
        mY1Old[i]= mRcDatB.get(i).bottom;
      }

      // Limit rows use the bar area's bottom: for bottom 300, min 0 and 2.0 pixels per unit, a
      // limit of 40 sits at row 220.
      mLimitPos = new ArrayList<CLimitPos>();
      for(CDatHolder.CDatAnalog dat : mDat)
      {
        CLimitPos limPos = new CLimitPos();
        for (int j = 0; j < 4; j++)
        {

          if ((dat.MaskLm & (1 << j)) > 0)
          {
            float Value = 0.0f;
            switch (j)
            {
              case 0:
              {
                Value = dat.LoRed;
                break;
              }
              case 1:
              {
                Value = dat.LoYel;
                break;
              }
              case 2:
              {
                Value = dat.HiYel;
                break;
              }
              case 3:
              {
                Value = dat.HiRed;
                break;
              }
            }
            int pos = RcBars.bottom - (int) (Math.round((Value - mScMin) * mKf));
            limPos.setLimit(j, true, pos);
          }
        }
        mLimitPos.add(limPos);
      }
      mInitDraw = true;
    }


    /**
     * Selection and then layout on first use, after which the cached background is copied to the
     * screen.
     */
    public void drawBack(Canvas can)
    {
      if (mInitDat == false)
      {
        initDat();
      }
      if (mInitDraw == false)
      {
        initDraw();
      }

      can.drawBitmap(mBackBmp, mClientRect.left, mClientRect.top, null);
   }

    /**
     * For each value changed, or all on repaint: readout when bit 128 is set, then the bar, which
     * here always rises from the bottom. A repaint clears and refills from Y1 down; otherwise a
     * drop clears the band between old and new tops, a rise fills it, and a state change refills
     * the whole bar from Y1.
     */
    @Override public void draw(Canvas can, boolean repaint)
    {
      for(int i= 0; i < mDat.size(); i++)
      {
        CDatHolder.CDatAnalog dat = mDat.get(i);
        if ((repaint == true) || (dat.Changed))
        {
          if ((mView & 128) > 0)
          {
            String tmstr = getTextValueA(dat, false);
            sTextPaint.setTextAlign(Paint.Align.CENTER);
            sTextPaint.setColor(CStateColors.get().getColor(0, dat.State));
            sTextPaint.setTextSize(mFontSize);
            sBackPaint.setColor(CGraphObj.get().getColor(mColorTextBack));
            CDraw.drawTextRect(can, tmstr, mRcDatV.get(i), sTextPaint, sBackPaint, true, true, mTextSpace, true);
          }
          Rect rcBar= mRcDatB.get(i);

          if (dat.State == 0)
          {
            CDraw.drawSolidRect(can, rcBar, mColorTextBack);
          }
          else
          {
            int Y1;
            if (dat.fFloat > 0)
            {
              Y1 = (int) -Math.round((dat.fValue - mScMin) * mKf) + rcBar.bottom;
            }
            else
            {
              Y1 = (int) -Math.round((dat.iValue - mScMin) * mKf) + rcBar.bottom;
            }
            if (Y1 < rcBar.top)
            {
              Y1 = rcBar.top;
            }
            else if (Y1 > rcBar.bottom)
            {
              Y1 = rcBar.bottom;
            }
            Rect Rc = new Rect(rcBar.left + 1, rcBar.top, rcBar.right - 1, rcBar.bottom);
            Rect R1 = new Rect(Rc);

            if (repaint == true)
            {
              CDraw.drawSolidRect(can, rcBar, mColorTextBack);
              R1.top= Y1;
              CDraw.drawSolidRectState(can, R1, 0, dat.State);
            }
            else
            {
              // Cleared even when the state also changed, before the state branch refills.
              if (Y1 > mY1Old[i])
              {
                R1.top = mY1Old[i];
                R1.bottom = Y1;
                CDraw.drawSolidRect(can, R1, mColorTextBack);
              }

              if (dat.State == dat.StateOld)
              {
                if (Y1 < mY1Old[i])
                {
                  R1.top = Y1;
                  R1.bottom = mY1Old[i];
                  CDraw.drawSolidRectState(can, R1, 0, dat.State);
                }
              }
              else
              {
                R1.top = Y1;
                R1.bottom = Rc.bottom;
                CDraw.drawSolidRectState(can, R1, 0, dat.State);
              }
            }
            mY1Old[i] = Y1;
          }

          for(int j= 0; j < 4; j++)
          {
            if (mLimitPos.get(i).mUses[j])
            {
              int limPos = mLimitPos.get(i).mPos[j];
              sLinePaint.setColor(getLimitColor(j));
              can.drawLine(rcBar.left, limPos, rcBar.right, limPos, sLinePaint);
            }
          }
        }
      }
    }
  }

  /** Индикатор скорости
   */
  private class CDatSpeedometre extends CDat
  {
    /**
     * Round dial with a needle for the first value and red marks for the zone above a limit taken
     * from the second value. The face is built into a bitmap on the first drawBack, which puts
     * nothing on the canvas itself; each draw copies the face into a work bitmap, adds marks and
     * needle, and copies the result to the screen.
     */
    private int mColorArrow;
    private int mColorBack;
    private int mColor;
    private int mColor_Danger;
    private String mUnits;
    private int mScMin;
    private int mScMax;
    private int mScStep;
    private int mFontSize;
    private int mStepCnt;

    private boolean mInitDraw;
    private boolean isHalfCircle;

    private Bitmap mWorkBmp;
    private Canvas mWorkCanvas;
    private Bitmap mBackBmp;

    private int mCx;
    private int mCy;
    private int mRadius;
    private int mR1;
    private int mR10;
    private int mSizeX;
    private int mSizeY;

    private double mStartAngleR;
    private double mKoef;
    private ArrayList<CDatHolder.CDatAnalog> mDat = new ArrayList<CDatHolder.CDatAnalog>();

    private static final int VIEW_ANALOGSCALE_HALFCIRCLE = 4;

    /**
     * Reads name, origin, size, needle, face and line colours, view bits, two 1-based value
     * numbers (needle, then limit), units, scale minimum, maximum and step, and font size.
     */
    public CDatSpeedometre(String sPar)
    {
      CIniParams params = new CIniParams(sPar, ";");

      params.getParam();  //Name
      mClientRect.left = params.getParamInt(0);   //X1
      mClientRect.top = params.getParamInt(0);   //Y1
      mClientRect.right = mClientRect.left + params.getParamInt(0);  //X2

      mClientRect.bottom = mClientRect.top + params.getParamInt(0);  //Y2
      mColorArrow = params.getParamInt(0) - 1;  //Color1
      mColorBack = params.getParamInt(0) - 1;  //Color2
      mColor = params.getParamInt(0) - 1;         //Color3

      // Danger colour is a fixed opaque red, not taken from the description.
      mColor_Danger= 0xFFFF0000;
      mView = params.getParamInt(0);

      int DatNo = params.getParamInt(0) - 1;
      int DatNo2 = params.getParamInt (0) - 1;
      mUnits = params.getParam();
      mScMin = params.getParamInt(0);
      mScMax = params.getParamInt(0);
      mScStep = params.getParamInt(0);
      mFontSize = getFontSizeFromString(params.getParam());

      mDat.add(CDatHolder.get().getAnalog(DatNo));
      mDat.add(CDatHolder.get().getAnalog(DatNo2));

      mInitDraw = false;
    }

    /**
     * Builds the face once. Only the width matters: the face is a square of that width, or its
     * upper half with view bit 4.
     */
    public void drawBack(Canvas can)
    {
      if (mInitDraw == false)
      {
        isHalfCircle = (mView & VIEW_ANALOGSCALE_HALFCIRCLE) > 0;
        mSizeX = mClientRect.right - mClientRect.left;
        mSizeY = mSizeX;
        if (isHalfCircle)
        {
          mSizeY = mSizeX >> 1;
        }
        // The centre sits at half the width in both directions, so a half dial shows the upper
        // half of a full circle. mR10 is a tenth of the radius, mR1 bounds the minor ticks, R2 is
        // where major ticks end, and R3 pulls the labels inward by half the widest label.
        mCx = mSizeX >> 1;
        mCy = mSizeX >> 1;
        mRadius = mSizeX >> 1;
        mR10 = mRadius / 10;

        mR1 = mRadius - mR10; //Для числовой шкалы
        int R2 = mR1 - (mR10 >> 1);
        // Same fallbacks as the analog table: an empty range widens by 100, step 0 becomes 10, and
        // a step larger than the range is cut to it.
        if (mScMax <= mScMin)
        {
          mScMax += 100;
        }
        if (mScStep == 0)
        {
          mScStep = 10;
        }
        if (mScStep > mScMax - mScMin)
        {
          mScStep = mScMax - mScMin;
        }
        mStepCnt = (mScMax - mScMin) / mScStep;
        String S0;
        String S1 = Integer.toString(mScMin);
        String S2 = Integer.toString(mScMin + mScStep * mStepCnt);
        if (S1.length() > S2.length())
        {
          S0 = S1;
        }
        else
        {
          S0 = S2;
        }
        Rect txRc= new Rect();
        sTextPaint.setTextSize(mFontSize);
        sTextPaint.getTextBounds(S0, 0, S0.length(), txRc);
        sTextPaint.setTextAlign(Paint.Align.CENTER);

        int textSizeY= txRc.height()>>1;
        int R3 = R2 - (txRc.width() >> 1);

        double StartAngleD;
        if (isHalfCircle)
        {
          StartAngleD= 108.0; // градусы
        }
        else
        {
          StartAngleD= 36.0; // градусы
        }
        // Angles run counter-clockwise from the positive x axis. A full dial starts at 234 degrees
        // and sweeps 288 clockwise; a half dial starts at 162 and sweeps 144. For 0..100 with step
        // 10 on a full dial, each half step is 14.4 degrees and mKoef is 2.88 degrees per unit, so
        // 50 points straight up at 90.
        mStartAngleR= Math.PI * (270 - StartAngleD) / 180.0; // перевод в радианы
        double WorkDiapR= Math.PI * (360 - 2.0 * StartAngleD) / 180.0; // перевод в радианы
        double StepAngleR = WorkDiapR / (2 * mStepCnt);
        mKoef= WorkDiapR / (mScMax - mScMin);
        mBackBmp= Bitmap.createBitmap(mSizeX, mSizeY, Bitmap.Config.ARGB_8888);
        Canvas backCan= new Canvas(mBackBmp);
        sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
        backCan.drawCircle(mCx, mCy, mRadius, sBackPaint);
        Paint paint= new Paint();
        paint.setColor(CGraphObj.get().getColor(mColor));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        backCan.drawCircle(mCx, mCy, mRadius, paint);
        if (isHalfCircle)
        {
          backCan.drawLine(0, mCy, mSizeX, mCy, paint);
        }
        paint.setStrokeWidth(1);
        backCan.drawCircle(mCx, mCy, mR1, paint);
        sTextPaint.setColor(CGraphObj.get().getColor(mColor));
        for (int i = 0; i <= mStepCnt; i++)
        {
          double Angle = mStartAngleR - i*2 * StepAngleR;
          int x1, y1, x2, y2;
          // The sine term is subtracted because screen rows grow downward.
          x1 = mCx + (int) Math.round(mRadius * Math.cos(Angle));
          y1 = mCy - (int) Math.round(mRadius * Math.sin(Angle));
          x2 = mCx + (int) Math.round(R2 * Math.cos(Angle));
          y2 = mCy - (int) Math.round(R2 * Math.sin(Angle));
          paint.setStrokeWidth(2);
          backCan.drawLine(x1, y1, x2, y2, paint);

          x1 = mCx + (int) Math.round(R3 * Math.cos(Angle));
          // Labels are centred horizontally by the paint and shifted down by half their height so
          // they sit centred on the label radius.
          y1 = mCy - (int) Math.round(R3 * Math.sin(Angle)) + textSizeY;
          String S = Integer.toString(mScMin + mScStep * i);
          sTextPaint.setColor(CGraphObj.get().getColor(mColor));
          backCan.drawText(S, x1, y1, sTextPaint);

          // A shorter minor tick halfway to the next major tick, except after the last one.
          if (i != mStepCnt)
          {
            Angle= mStartAngleR-(2*i+1) * StepAngleR;
            x1 = mCx + (int)Math.round(mRadius*Math.cos(Angle));
            y1 = mCy - (int)Math.round(mRadius*Math.sin(Angle));
            x2 = mCx + (int)Math.round(mR1*Math.cos(Angle));
            y2 = mCy - (int)Math.round(mR1*Math.sin(Angle));
            paint.setStrokeWidth(1);
            backCan.drawLine(x1, y1, x2, y2, paint);
          }
        }
        int y1;
        // The units label sits a quarter radius above the centre on a half dial and below it on a
        // full dial.
        if (isHalfCircle)
        {
          y1 = mCy - (mRadius >> 2) + textSizeY;
        }
        else
        {
          y1 = mCy + (mRadius >> 2) + textSizeY;
        }
        backCan.drawText(mUnits, mCx, y1, sTextPaint);

        // Work bitmap reused by every draw, so the face is never rebuilt.
        mWorkBmp= Bitmap.createBitmap(mSizeX, mSizeY, Bitmap.Config.ARGB_8888);
        mWorkCanvas= new Canvas(mWorkBmp);

        mInitDraw = true;
      }
    }

    /**
     * Redraws on repaint or when either bound value changed.
     */
    @Override public void draw(Canvas can, boolean repaint)
    {
      boolean changed= false;
      for(int i= 0; i < mDat.size(); i++)
      {
        if (mDat.get(i).Changed == true)
        {
          changed = true;
          break;
        }
      }
      if ((repaint == true) || (changed == true))
      {
        Paint paint_danger = new Paint();
        paint_danger.setColor(mColor_Danger);
        paint_danger.setStyle(Paint.Style.STROKE);
        paint_danger.setStrokeWidth(2);

        Paint paint = new Paint();
        paint.setColor(CGraphObj.get().getColor(mColor));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        int R2 = mR1 - (mR10 >> 1);

        CDatHolder.CDatAnalog dat_obmez= mDat.get(1);
        float f= dat_obmez.iValue;

        // Recomputes the same sweep as drawBack for the tick angles.
        double StartAngleD= isHalfCircle ? 108.0 : 36.0; // градусы
        double WorkDiapR= Math.PI * (360 - 2.0 * StartAngleD) / 180.0; // перевод в радианы
        double StepAngleR = WorkDiapR / (2 * mStepCnt);
        mWorkCanvas.drawBitmap(mBackBmp, 0, 0, null);

        // Если ограничение не вещественное, берётся фиксированное значение
        float Value_obmez;
        if (dat_obmez.fFloat > 0)
        {
          Value_obmez = dat_obmez.fValue;
        }
        else
        {
          Value_obmez = 81;
        }

        // The limit is clamped into the scale range before being turned into an angle, where a
        // major-length red tick marks it.
        if (Value_obmez > mScMax)
        {
          Value_obmez = mScMax;
        }
        else if (Value_obmez < mScMin)
        {
          Value_obmez = mScMin;
        }
        double Angle_obmez = mStartAngleR - (Value_obmez - mScMin) * mKoef;
        int x1 = mCx + (int) Math.round(mRadius * Math.cos(Angle_obmez));
        int y1 = mCy - (int) Math.round(mRadius * Math.sin(Angle_obmez));
        int x2 = mCx + (int) Math.round(R2 * Math.cos(Angle_obmez));
        int y2 = mCy - (int) Math.round(R2 * Math.sin(Angle_obmez));
        paint_danger.setStrokeWidth(2);
        mWorkCanvas.drawLine(x1, y1, x2, y2, paint_danger);


        //Цикл рисования красных штрихов в зоне выше ограничения
        for (int i = 0; i <= mStepCnt; i++)
        {
          // Marks at or above the limit turn red: a major tick when the limit is at or below its
          // value, and the minor tick after it when the limit is at or below that interval's
          // midpoint. With 0..100, step 10 and limit 45, the minor tick at 45 and the major ticks
          // from 50 up are red.
          double Angle_shtrih = mStartAngleR - i * 2 * StepAngleR;
          if (Value_obmez <= mScMin + mScStep * (i + 1) - 0.5 * mScStep)
          {
            if (Value_obmez <= mScMin + mScStep * i)
            {
              x1 = mCx + (int) Math.round(mRadius * Math.cos(Angle_shtrih));
              y1 = mCy - (int) Math.round(mRadius * Math.sin(Angle_shtrih));
              x2 = mCx + (int) Math.round(R2 * Math.cos(Angle_shtrih));
              y2 = mCy - (int) Math.round(R2 * Math.sin(Angle_shtrih));
              paint_danger.setStrokeWidth(2);
              mWorkCanvas.drawLine(x1, y1, x2, y2, paint_danger);
            }

            if (i != mStepCnt)
            {
              Angle_shtrih = mStartAngleR - (2 * i + 1) * StepAngleR;
              x1 = mCx + (int) Math.round(mRadius * Math.cos(Angle_shtrih));
              y1 = mCy - (int) Math.round(mRadius * Math.sin(Angle_shtrih));
              x2 = mCx + (int) Math.round(mR1 * Math.cos(Angle_shtrih));
              y2 = mCy - (int) Math.round(mR1 * Math.sin(Angle_shtrih));
              paint_danger.setStrokeWidth(1);
              mWorkCanvas.drawLine(x1, y1, x2, y2, paint_danger);
            }
          }
        }

        // Runs once, for the needle value only; state 0 leaves the needle out.
        for(int i= 0; i < 1; i++)
        {
          CDatHolder.CDatAnalog dat= mDat.get(0);
          if (dat.State != 0)
          {
            float Value;
            if (dat.fFloat > 0)
            {
              Value = dat.fValue;
            }
            else
            {
              Value = dat.iValue;
            }

            if (Value > mScMax)
            {
              Value = mScMax;
            }
            else if (Value < mScMin)
            {
              Value = mScMin;
            }
            double Angle = mStartAngleR - (Value - mScMin) * mKoef;

            Point[] pt = new Point[4];
            for (int j = 0; j < 4; j++)
            {
              pt[j] = new Point();
            }
            // The needle is a thin quadrilateral: two points on radius mR1 just either side of the
            // angle (plus or minus pi/256) and two near the hub at mR10 - 1 (plus or minus pi/16).
            pt[0].x = mCx + (int) Math.round(mR1 * Math.cos(Angle + Math.PI / 256));
            pt[0].y = mCy - (int) Math.round(mR1 * Math.sin(Angle + Math.PI / 256));

            pt[1].x = mCx + (int) Math.round((mR10 - 1) * Math.cos(Angle + Math.PI / 16));
            pt[1].y = mCy - (int) Math.round((mR10 - 1) * Math.sin(Angle + Math.PI / 16));

            pt[2].x = mCx + (int) Math.round((mR10 - 1) * Math.cos(Angle - Math.PI / 16));
            pt[2].y = mCy - (int) Math.round((mR10 - 1) * Math.sin(Angle - Math.PI / 16));

            pt[3].x = mCx + (int) Math.round(mR1 * Math.cos(Angle - Math.PI / 256));
            pt[3].y = mCy - (int) Math.round(mR1 * Math.sin(Angle - Math.PI / 256));

            // Angles fall as values rise, so a needle angle above the limit's angle means the
            // value is still below the limit; at or past the limit the needle turns red.
            if (Angle_obmez < Angle) //Если не превысила ограничение, обычный цвет
            {
              CDraw.drawFillRectangle(mWorkCanvas, CGraphObj.get().getColor(mColorArrow + i), pt[0], pt[1], pt[2], pt[3]);
            }
            else
            {
              CDraw.drawFillRectangle(mWorkCanvas, mColor_Danger, pt[0], pt[1], pt[2], pt[3]);
            }
          }
        }
        // Hub circle drawn last, over the needle's base.
        sBackPaint.setColor(CGraphObj.get().getColor(mColor));
        mWorkCanvas.drawCircle(mCx, mCy, mR10, sBackPaint);
        can.drawBitmap(mWorkBmp, mClientRect.left, mClientRect.top, null);
      }
    }
  }

  /** Аналоговая шкала
   */
  private class CDatAnalogScale extends CDat
  {
    /**
     * Round dial like the speed indicator, without a limit zone, with one triangular needle per
     * bound value. The face is built the same way on the first drawBack; when the group number is
     * nonzero nothing is bound, so only the face appears on repaint.
     */
    private int mColorArrow;
    private int mColorBack;
    private int mColor;
    private String mUnits;
    private int mScMin;
    private int mScMax;
    private int mScStep;
    private int mFontSize;
    private int mStepCnt;

    private boolean mInitDraw;
    private boolean isHalfCircle;

    private Bitmap mWorkBmp;
    private Canvas mWorkCanvas;
    private Bitmap mBackBmp;

    private int mCx;
    private int mCy;
    private int mRadius;
    private int mR1;
    private int mR10;
    private int mSizeX;
    private int mSizeY;

    private double mStartAngleR;
    private double mKoef;
    private ArrayList<CDatHolder.CDatAnalog> mDat = new ArrayList<CDatHolder.CDatAnalog>();

    private static final int VIEW_ANALOGSCALE_HALFCIRCLE = 4;

    /**
     * Reads name, origin, size, needle, face and line colours, view bits, a 1-based value number,
     * a group number, units, scale minimum, maximum and step, and font size.
     */
    public CDatAnalogScale(String sPar)
    {
      CIniParams params = new CIniParams(sPar, ";");

      params.getParam();  //Name
      mClientRect.left = params.getParamInt(0);   //X1
      mClientRect.top = params.getParamInt(0);   //Y1
      mClientRect.right = mClientRect.left + params.getParamInt(0);  //X2

      mClientRect.bottom = mClientRect.top + params.getParamInt(0);  //Y2
      mColorArrow = params.getParamInt(0) - 1;  //Color1
      mColorBack = params.getParamInt(0) - 1;  //Color2
      mColor = params.getParamInt(0) - 1;         //Color3

      mView = params.getParamInt(0);
      int DatNo = params.getParamInt(0) - 1;
      int GroupNo = params.getParamInt (0);
      mUnits = params.getParam();
      mScMin = params.getParamInt(0);
      mScMax = params.getParamInt(0);
      mScStep = params.getParamInt(0);
      mFontSize = getFontSizeFromString(params.getParam());

      if (GroupNo == 0)
      {
        mDat.add(CDatHolder.get().getAnalog(DatNo));
      }
      mInitDraw = false;
    }

    public void drawBack(Canvas can)
    {
      if (mInitDraw == false)
      {
        isHalfCircle = (mView & VIEW_ANALOGSCALE_HALFCIRCLE) > 0;
        mSizeX = mClientRect.right - mClientRect.left;
        mSizeY = mSizeX;
        if (isHalfCircle)
        {
          mSizeY = mSizeX >> 1;
        }
        mCx = mSizeX >> 1;
        mCy = mSizeX >> 1;
        mRadius = mSizeX >> 1;
        mR10 = mRadius / 10;

        mR1 = mRadius - mR10; //Для числовой шкалы
        int R2 = mR1 - (mR10 >> 1);
        if (mScMax <= mScMin)
        {
          mScMax += 100;
        }
        if (mScStep == 0)
        {
          mScStep = 10;
        }
        if (mScStep > mScMax - mScMin)
        {
          mScStep = mScMax - mScMin;
        }
        mStepCnt = (mScMax - mScMin) / mScStep;
        String S0;
        String S1 = Integer.toString(mScMin);
        String S2 = Integer.toString(mScMin + mScStep * mStepCnt);
        if (S1.length() > S2.length())
        {
          S0 = S1;
        }
        else
        {
          S0 = S2;
        }
        Rect txRc= new Rect();
        sTextPaint.setTextSize(mFontSize);
        sTextPaint.getTextBounds(S0, 0, S0.length(), txRc);
        sTextPaint.setTextAlign(Paint.Align.CENTER);

        int textSizeY= txRc.height()>>1;
        int R3 = R2 - (txRc.width() >> 1);

        double StartAngleD;
        if (isHalfCircle)
        {
          StartAngleD= 108.0; // градусы
        }
        else
        {
          StartAngleD= 36.0; // градусы
        }
        mStartAngleR= Math.PI * (270 - StartAngleD) / 180.0; // перевод в радианы
        double WorkDiapR= Math.PI * (360 - 2.0 * StartAngleD) / 180.0; // перевод в радианы
        double StepAngleR = WorkDiapR / (2 * mStepCnt);
        mKoef= WorkDiapR / (mScMax - mScMin);
        mBackBmp= Bitmap.createBitmap(mSizeX, mSizeY, Bitmap.Config.ARGB_8888);
        Canvas backCan= new Canvas(mBackBmp);
        sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
        backCan.drawCircle(mCx, mCy, mRadius, sBackPaint);
        Paint paint= new Paint();
        paint.setColor(CGraphObj.get().getColor(mColor));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        backCan.drawCircle(mCx, mCy, mRadius, paint);
        if (isHalfCircle)
        {
          backCan.drawLine(0, mCy, mSizeX, mCy, paint);
        }
        paint.setStrokeWidth(1);
        backCan.drawCircle(mCx, mCy, mR1, paint);
        sTextPaint.setColor(CGraphObj.get().getColor(mColor));
        for (int i = 0; i <= mStepCnt; i++)
        {
          double Angle = mStartAngleR - i*2 * StepAngleR;
          int x1, y1, x2, y2;
          x1 = mCx + (int) Math.round(mRadius * Math.cos(Angle));
          y1 = mCy - (int) Math.round(mRadius * Math.sin(Angle));
          x2 = mCx + (int) Math.round(R2 * Math.cos(Angle));
          y2 = mCy - (int) Math.round(R2 * Math.sin(Angle));
          paint.setStrokeWidth(2);
          backCan.drawLine(x1, y1, x2, y2, paint);

          x1 = mCx + (int) Math.round(R3 * Math.cos(Angle));
          y1 = mCy - (int) Math.round(R3 * Math.sin(Angle)) + textSizeY;
          String S = Integer.toString(mScMin + mScStep * i);
          backCan.drawText(S, x1, y1, sTextPaint);

          if (i != mStepCnt)
          {
            Angle= mStartAngleR-(2*i+1) * StepAngleR;
            x1 = mCx + (int)Math.round(mRadius*Math.cos(Angle));
            y1 = mCy - (int)Math.round(mRadius*Math.sin(Angle));
            x2 = mCx + (int)Math.round(mR1*Math.cos(Angle));
            y2 = mCy - (int)Math.round(mR1*Math.sin(Angle));
            paint.setStrokeWidth(1);
            backCan.drawLine(x1, y1, x2, y2, paint);
          }
        }
        int y1;
        if (isHalfCircle)
        {
          y1 = mCy - (mRadius >> 2) + textSizeY;
        }
        else
        {
          y1 = mCy + (mRadius >> 2) + textSizeY;
        }
        backCan.drawText(mUnits, mCx, y1, sTextPaint);

        mWorkBmp= Bitmap.createBitmap(mSizeX, mSizeY, Bitmap.Config.ARGB_8888);
        mWorkCanvas= new Canvas(mWorkBmp);

        mInitDraw = true;
      }
    }

    @Override public void draw(Canvas can, boolean repaint)
    {
      boolean changed= false;
      for(int i= 0; i < mDat.size(); i++)
      {
        if (mDat.get(i).Changed == true)
        {
          changed = true;
          break;
        }
      }
      if ((repaint == true) || (changed == true))
      {
        mWorkCanvas.drawBitmap(mBackBmp, 0, 0, null);
        for(int i= 0; i < mDat.size(); i++)
        {
          CDatHolder.CDatAnalog dat= mDat.get(i);
          if (dat.State != 0)
          {
            float Value;
            if (dat.fFloat > 0)
            {
              Value = dat.fValue;
            }
            else
            {
              Value = dat.iValue;
            }

            if (Value > mScMax)
            {
              Value = mScMax;
            }
            else if (Value < mScMin)
            {
              Value = mScMin;
            }
            // Clamped value to angle: the start angle minus (value - min) * mKoef.
            double Angle = mStartAngleR - (Value - mScMin) * mKoef;

            Point[] pt = new Point[3];
            for (int j = 0; j < 3; j++)
            {
              pt[j] = new Point();
            }
            // Triangle with its tip on radius mR1 along the value angle and its base through the
            // hub, mR10 - 1 to each side at right angles.
            pt[0].x = mCx + (int) Math.round(mR1*Math.cos(Angle));
            pt[0].y = mCy - (int) Math.round(mR1*Math.sin(Angle));

            pt[1].x = mCx + (int)Math.round((mR10 - 1)*Math.cos(Angle + (Math.PI / 2)));
            pt[1].y = mCy - (int)Math.round((mR10 - 1)*Math.sin(Angle + (Math.PI / 2)));

            pt[2].x = mCx + (int)Math.round((mR10 - 1)*Math.cos(Angle - (Math.PI / 2)));
            pt[2].y= mCy - (int)Math.round((mR10 - 1)*Math.sin(Angle - (Math.PI / 2)));

            // Needle colour is the needle colour index plus the value's position in the list.
            CDraw.drawFillTriangle(mWorkCanvas, CGraphObj.get().getColor(mColorArrow + i), pt[0], pt[1], pt[2]);
          }
        }

        sBackPaint.setColor(CGraphObj.get().getColor(mColor));
        mWorkCanvas.drawCircle(mCx, mCy, mR10, sBackPaint);
        can.drawBitmap(mWorkBmp, mClientRect.left, mClientRect.top, null);
      }
    }
  }

  /** Счётчик
   */
  private class CDatCounterText extends CDat
  {
    /**
     * Counter value shown as decimal or hex text in a box that follows its parent's visibility.
     * View bits: 1 frame, 2 left or 4 right alignment (centred otherwise), 16 hex.
     */
    private int mColor;
    private int mColorBack;
    private int mTextSpace;
    CDatHolder.CDatCounter mDat;
    private Rect mTextRect;
    private int mFontSize;

   /**
    * Reads name, origin, size, text and background colours, view bits, spacing, a skipped field, a
    * 1-based counter number, font size, parent number and two more skipped fields.
    */
   public CDatCounterText(String sPar)
    {
      CIniParams params = new CIniParams(sPar, ";");

      params.getParam();  //Name
      mClientRect.left = params.getParamInt(0);   //X1
      mClientRect.top = params.getParamInt(0);   //Y1
      mClientRect.right = mClientRect.left + params.getParamInt(0);  //X2
      mClientRect.bottom = mClientRect.top + params.getParamInt(0);  //Y2
      mColor = params.getParamInt(0) - 1;  //Color1
      mColorBack = params.getParamInt(0) - 1;  //Color2
      mView = params.getParamInt(0);
      mTextSpace = params.getParamInt(0);
      params.getParam();
      int DatNo = params.getParamInt(0) - 1;
      mDat = CDatHolder.get().getCounter(DatNo);
      mFontSize = getFontSizeFromString(params.getParam());
      mParentNo = params.getParamInt(0);
      params.getParam();
      params.getParam();

      mTextRect = new Rect(mClientRect);
      if ((mView & 1) > 0)
      {
        decRect(mTextRect);
      }
    }

    /**
     * Frame only, and only while the parent is visible.
     */
    @Override public void drawBack(Canvas can)
    {
      mVisible = checkParentVisible(mParent);
      if ((mVisible) && ((mView & 1) > 0))
      {
        CDraw.drawFrame(can, mClientRect, mColor);
      }
    }

    /**
     * A hidden parent only clears mVisible; nothing is erased. On becoming visible outside a
     * repaint it forces a repaint and draws its frame; during a repaint it does not call drawBack
     * itself. The text is redrawn on repaint or when the counter's IsChanged is set.
     */
    @Override public void draw(Canvas can, boolean repaint)
    {
      if (checkParentVisible(mParent) == false)
      {
        mVisible = false;
      }
      else
      {
        if (mVisible == false)
        {
          mVisible = true;
          if (repaint == false)
          {
            repaint = true;
            drawBack(can);
          }
        }
        if ((repaint == true) || (mDat.IsChanged))
        {
          String tmstr;
          if ((mView & 16) == 0)
          {
            tmstr = String.format("%d", mDat.getValue());
          }
          else
          {
            // Hex is uppercase without a prefix, so 255 prints as FF.
            tmstr = String.format("%X", mDat.getValue());
          }
          if ((mView & 2) > 0)
          {
            sTextPaint.setTextAlign(Paint.Align.LEFT);
          }
          else if ((mView & 4) > 0)
          {
            sTextPaint.setTextAlign(Paint.Align.RIGHT);
          }
          else
          {
            sTextPaint.setTextAlign(Paint.Align.CENTER);
          }
          sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
          sTextPaint.setColor(CStateColors.get().getColor(0, mDat.State));
          sTextPaint.setTextSize(mFontSize);

          CDraw.drawTextRect(can, tmstr, mTextRect, sTextPaint, sBackPaint, true, true, mTextSpace, true);
        }
      }
    }
  }

  /** Рейка трекбара(бегунка)
   */
  private class CDatTrackBar extends CDat
  {
    /**
     * Picture slider: a background picture with a pointer picture placed in one of |max - min| + 1
     * equal slots along the element, chosen by the integer value. An alternate pointer picture is
     * used while a discrete signal is on.
     */
    private int mDatInd;
    private CDatHolder.CDatAnalog mDat;

    private int mScMin;
    private int mScMax;

    private int mPicBack;
    private int mPicFore;

    private int mDatAltInd;
    private CDatHolder.CDatDiskr mDatAlt;
    private int mPicForeAlt;


    /**
     * Reads name, origin, size, view bits, a skipped field, a 1-based value number, a skipped
     * field, scale minimum and maximum, background and pointer picture numbers, a 1-based
     * alternate signal number and the alternate pointer picture.
     */
    public CDatTrackBar(String sPar)
    {
      CIniParams params = new CIniParams(sPar, ";");

      params.getParam();  //Name
      mClientRect.left = params.getParamInt(0);   //X1
      mClientRect.top = params.getParamInt(0);   //Y1
      mClientRect.right = mClientRect.left + params.getParamInt(0);  //X2
      mClientRect.bottom = mClientRect.top + params.getParamInt(0);  //Y2
      mView = params.getParamInt(0);
      params.getParam();           //>mMainParams
      mDatInd = params.getParamInt(0) - 1;
      mDat = CDatHolder.get().getAnalog(mDatInd);
      params.getParam();
      mScMin = params.getParamInt(0);
      mScMax = params.getParamInt(0);
      mPicBack = params.getParamInt(0) - 1;
      mPicFore = params.getParamInt(0) - 1;
      mDatAltInd = params.getParamInt(0) - 1;
      mDatAlt = CDatHolder.get().getDiskr(mDatAltInd);
      mPicForeAlt = params.getParamInt(0) - 1;
    }

    /**
     * Rebinds the value and the alternate signal to the chosen unit by stored index.
     */
    @Override
    public void switchDatByUnit(boolean isSecondUnit)
    {
      if (!isSecondUnit)
      {
        mDat = CDatHolder.get().getAnalog(mDatInd);
        mDatAlt = CDatHolder.get().getDiskr(mDatAltInd);
      }
      else
      {
        mDat = CDatHolder.get().getAnalog2(mDatInd);
        mDatAlt = CDatHolder.get().getDiskr2(mDatAltInd);
      }
    }

    /**
     * Everything is drawn here, background picture included, on repaint or when either bound value
     * changed.
     */
    public void draw(Canvas can, boolean repaint)
    {
      if ((repaint == true) || (mDat.Changed) || (mDatAlt.Changed))
      {
        int Posit;
        CDraw.drawPict(can, mClientRect, mPicBack, 1, 0);
        if (mDat.State != 0)
        {
          // With max below min the scale runs backwards and slot = min - value, so for min 10 and
          // max 0 a value of 7 goes to slot 3. Values outside the range draw no pointer.
          if (mScMax >= mScMin)
          {
            if ((mDat.iValue >= mScMin) && (mDat.iValue <= mScMax))
            {
              Posit= mDat.iValue - mScMin;
            }
            else
            {
              Posit= -1;
            }
          }
          else
          {
            if ((mDat.iValue <= mScMin) && (mDat.iValue >= mScMax))
            {
              Posit = mScMin - mDat.iValue;
            }
            else
            {
              Posit= -1;
            }
          }
          if (Posit != -1)
          {
            // The pointer bitmap's size sets its placement; without a bitmap no pointer is drawn.
            Bitmap bm= CPictList.get().getBitmap(mPicFore);
            if (bm != null)
            {
              Rect PtrRect = new Rect(mClientRect);
              if ((mView & 2) > 0)
              {
                // Bit 2 lays the slots out horizontally, otherwise vertically. The pointer is
                // centred in its slot: width 110 and range 0..10 give 11 slots of 10 pixels, so a
                // 6-pixel pointer at value 3 starts 30 + 2 pixels from the left.
                float Step = (float)(mClientRect.right - mClientRect.left) / (Math.abs(mScMax - mScMin) + 1);
                int AddStep = Math.round((Step - bm.getWidth()) / 2.0f);
                PtrRect.left = mClientRect.left + Math.round(Posit * Step) + AddStep;
                PtrRect.right = PtrRect.left + bm.getWidth();
              } else
              {
                float Step = (float) (mClientRect.bottom - mClientRect.top) / (Math.abs(mScMax - mScMin) + 1);
                int AddStep = Math.round((Step - bm.getHeight()) / 2.0f);
                PtrRect.top = mClientRect.top + Math.round(Posit * Step) + AddStep;
                PtrRect.bottom = PtrRect.top + bm.getHeight();
              }
              // Alternate pointer while the alternate signal has a nonzero state and a value above
              // 0.
              if ((mDatAlt.State > 0) && (mDatAlt.iValue > 0))
              {
                CDraw.drawPict(can, PtrRect, mPicForeAlt, 0, 0);
              }
              else
              {
                CDraw.drawPict(can, PtrRect, mPicFore, 0, 0);
              }
            }
          }
        }
      }
    }

  }

  /**
   *  Часы
   */
  private class CDatWatch extends CDat
  {
    /**
     * Clock showing hours and minutes from Calendar.getInstance, redrawn on every draw call
     * whatever the repaint flag says.
     */
    private int mColorFrame;
    private int mColorBack;
    private int mColorText;
    private int mTextSpace;
    private int mFontSize;

    private boolean mInitDraw;
    private int mCounter;

    /**
     * Reads name, origin, size, frame, background and text colours, view bits, spacing and font
     * size.
     */
    public CDatWatch(String sPar)
    {
      CIniParams params = new CIniParams(sPar, ";");

      params.getParam();  //Name
      mClientRect.left = params.getParamInt(0);   //X1
      mClientRect.top = params.getParamInt(0);   //Y1
      mClientRect.right = mClientRect.left + params.getParamInt(0);  //X2
      mClientRect.bottom = mClientRect.top + params.getParamInt(0);  //Y2
      mColorFrame = params.getParamInt(0) - 1;  //Color1
      mColorBack = params.getParamInt(0) - 1;  //Color2
      mColorText = params.getParamInt(0) - 1;
      mView = params.getParamInt(0);
      mTextSpace = params.getParamInt(0);
      mFontSize = getFontSizeFromString(params.getParam());

      mInitDraw = false;
      mCounter= 0;
    }

    @Override public void draw(Canvas can, boolean repaint)
    {
      Calendar calendar = Calendar.getInstance();
      String templStr;
      // The separator blinks by call count: counts 2, 3 and 4 of every five show a colon, counts 0
      // and 1 a space.
      if ((mCounter % 5) > 1)
      {
        templStr = "%1$02d:%2$02d";
      }
      else
      {
        templStr= "%1$02d %2$02d";
      }
      // Two-digit zero-padded 24-hour hour and minute, e.g. 09:05.
      String S =
          String.format(templStr,
              calendar.get(Calendar.HOUR_OF_DAY),
              calendar.get(Calendar.MINUTE));
      mCounter++;
      sTextPaint.setTextAlign(Paint.Align.CENTER);
      sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
      sTextPaint.setColor(CGraphObj.get().getColor(mColorText));
      sTextPaint.setTextSize(mFontSize);
      CDraw.drawTextRect(can, S, mClientRect, sTextPaint, sBackPaint, true, true, mTextSpace, true);
    }

    /**
     * Frame only, in the text colour, when view bit 1 is set.
     */
    public void drawBack(Canvas can)
    {
      if ((mView & 1) > 0)
      {
        CDraw.drawFrame(can, mClientRect, mColorText);
      }
    }
  }

  /** РМ данных редактируемых
   */
  public class CDatEditedText extends CDat
  {

    /**
     * Text view of an edited value: on and off labels for type 0, the value's own text for type 1,
     * with optional units and prefix, following the parent's visibility. View bits 32 and 64 are
     * reported only through isEditable and isNeedPassword.
     */
    private static final int VIEW_EDITEDTEXT_EDITABLE = 32; //Редактируемое
    private static final int VIEW_EDITEDTEXT_NEEDPASSWORD = 64; //Нужен пароль
    private static final int VIEW_EDITEDTEXT_SHOWPREFIX = 128; //Показывать префикс

    private int mColor;
    private int mColorBack;
    private int mTextSpace;
    public CEditedDatHolder.CEditedDat mDat;
    private String mText;
    private String mUnits;
    private Rect mTextRect;
    private int mFontSize;

    private int mOldValue;
    private String mTextOff;
    private String mTextOn;
    private boolean mIsShowPrefix;

    /**
     * Reads name, origin, size, text and background colours, view bits, spacing, a skipped field,
     * a 1-based edited value number, a skipped field, the text, units, font size and parent
     * number.
     */
    public CDatEditedText(String sPar)
    {
      CIniParams params = new CIniParams(sPar, ";");

      params.getParam();  //Name
      mClientRect.left = params.getParamInt(0);   //X1
      mClientRect.top = params.getParamInt(0);   //Y1
      mClientRect.right = mClientRect.left + params.getParamInt(0);  //X2
      mClientRect.bottom = mClientRect.top + params.getParamInt(0);  //Y2
      mColor = params.getParamInt(0) - 1;  //Color1
      mColorBack = params.getParamInt(0) - 1;  //Color2
      mView = params.getParamInt(0);
      mTextSpace = params.getParamInt(0);
      params.getParam();
      mDat = CEditedDatHolder.get().getDat(params.getParamInt(0) - 1); //Редактируемый №
      params.getParam();
      mText = params.getParam(); //текст выражения или вариантов выбора
      mUnits = params.getParam(); //Единицы измерения
      mFontSize = getFontSizeFromString(params.getParam());
      mParentNo = params.getParamInt(0);

      mTextRect = new Rect(mClientRect);
      if ((mView & 1) > 0)
      {
        decRect(mTextRect);
      }
      // For type 0 the text holds the off and on labels separated by a slash; an empty text falls
      // back to OFF and ON, and a text without a slash leaves the on label empty.
      if ((mDat != null) && (mDat.GetType() == 0))
      {
        if (mText.length() > 0)
        {
          mTextOff = CVisualDat.getNText(mText, 0);
          mTextOn = CVisualDat.getNText(mText, 1);
        }
        else
        {
          mTextOff = "OFF";
          mTextOn = "ON";
        }
      }
      mIsShowPrefix= (mView & VIEW_EDITEDTEXT_SHOWPREFIX) > 0;
    }

    @Override public void drawBack(Canvas can)
    {
      mVisible = checkParentVisible(mParent);
      if ((mVisible) && ((mView & 1) > 0))
      {
        CDraw.drawFrame(can, mClientRect, mColor);
      }
    }

    /**
     * Hidden when the parent is hidden or no edited value was found. The first visible pass
     * repaints and draws the frame; after that the text is redrawn only when the value differs
     * from the last one drawn, and mOldValue starts at 0.
     */
    @Override public void draw(Canvas can, boolean repaint)
    {
      if ((checkParentVisible(mParent) == false) || (mDat == null))
      {
        mVisible = false;
      }
      else
      {
        if (mVisible == false)
        {
          mVisible = true;
          repaint = true;
          drawBack(can);
        }
        int Value = mDat.getValue();
        if ((repaint == true) || (Value != mOldValue))
        {
          String tmstr = "";
          // Types other than 0 and 1 show an empty value.
          switch (mDat.GetType())
          {
            case 0:
            {
              if (Value == 0)
              {
                tmstr = mTextOff;
              }
              else
              {
                tmstr = mTextOn;
              }
              break;
            }
            case 1:
            {
              tmstr = mDat.getValueText();
              break;
            }
          }
          // Bit 8 appends a space and the units.
          if ((mView & 8) > 0)
          {
            tmstr = tmstr + " " + mUnits;
          }
          // With bit 128 the text field is prepended to the value.
          if (mIsShowPrefix)
          {
            tmstr= mText + tmstr;
          }
          if ((mView & 2) > 0)
          {
            sTextPaint.setTextAlign(Paint.Align.LEFT);
          }
          else if ((mView & 4) > 0)
          {
            sTextPaint.setTextAlign(Paint.Align.RIGHT);
          }
          else
          {
            sTextPaint.setTextAlign(Paint.Align.CENTER);
          }
          sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
          sTextPaint.setColor(CGraphObj.get().getColor(mColor));
          sTextPaint.setTextSize(mFontSize);

          CDraw.drawTextRect(can, tmstr, mTextRect, sTextPaint, sBackPaint, true, true, mTextSpace, true);
          mOldValue = Value;
        }
      }
    }

    public boolean isNeedPassword()
    {
      return ((mView & VIEW_EDITEDTEXT_NEEDPASSWORD) > 0);
    }

    public boolean isEditable()
    {
      return ((mView & VIEW_EDITEDTEXT_EDITABLE) > 0);
    }

  }

  /**  Переключатель
   */
  public class CDatSwitcher extends CDat
  {
    /**
     * Two-state switch shown as one of four pictures: off, on, off selected, on selected. It draws
     * only in switch mode and writes its state to an edited value on each toggle.
     */
    private int[] mPic;
    private int mColorBack;
    private int mOldIndex;
    public boolean Selected;

    private boolean mIsOn;
    CEditedDatHolder.CEditedDat mDat;

    /**
     * Reads name, origin, size, background colour, view bits, a skipped field, a 1-based edited
     * value number and four picture numbers.
     */
    public CDatSwitcher(String sPar)
    {
      CIniParams params = new CIniParams(sPar, ";");

      params.getParam();  //Name
      mClientRect.left = params.getParamInt(0);   //X1
      mClientRect.top = params.getParamInt(0);   //Y1
      mClientRect.right = mClientRect.left + params.getParamInt(0);  //X2
      mClientRect.bottom = mClientRect.top + params.getParamInt(0);  //Y2
      mColorBack = params.getParamInt(0) - 1;  //Color1
      mView = params.getParamInt(0);
      params.getParam();
      mDat = CEditedDatHolder.get().getDat(params.getParamInt(0) - 1);
      mPic = new int[5];
      for (int i = 0; i < 4; i++)
      {
        mPic[i] = params.getParamInt(0) - 1;
      }
      Selected = false;
      mIsOn= false;
    }

    @Override public void draw(Canvas can, boolean repaint)
    {
      if (IsSwitchMode)
      {
        // Picture index is 0 for off or 1 for on, plus 2 when Selected, so on and selected uses
        // picture 3. mOldIndex starts at 0, so the first off, unselected state is drawn only on
        // repaint.
        int i= (mIsOn ? 1 : 0);
        if (Selected)
        {
          i += 2;
        }

        if ((repaint == true) || (i != mOldIndex))
        {
          CDraw.drawPict(can, mClientRect, mPic[i], 0, mColorBack);
          mOldIndex = i;
        }
      }
    }

    /**
     * Flips the state and writes it to the edited value when one is bound; the picture updates on
     * the next draw.
     */
    public void doSwitch()
    {
      mIsOn= !mIsOn;
      if (mDat != null)
      {
        mDat.SetValue(mIsOn);
      }
    }

    /**
     * Forces the off state and writes it to the edited value when one is bound.
     */
    public void reset()
    {
      mIsOn= false;
      if (mDat != null)
      {
        mDat.SetValue(mIsOn);
      }
    }
  }

  /** Лицевая РМ из бмп
   */
  private class CDatPicture extends CDat
  {
    /**
     * Fixed picture drawn once in the static layer; the field after the size is skipped.
     */
    private int mPictNo;

    public CDatPicture(String sPar)
    {
      CIniParams params = new CIniParams(sPar, ";");

      params.getParam();  //Name
      mClientRect.left = params.getParamInt(0);   //X1
      mClientRect.top = params.getParamInt(0);   //Y1
      mClientRect.right = mClientRect.left + params.getParamInt(0);  //X2
      mClientRect.bottom = mClientRect.top + params.getParamInt(0);  //Y2
      params.getParamInt(0);
      mView = params.getParamInt(0);
      mPictNo = params.getParamInt(0) - 1;
    }

    @Override public void drawBack(Canvas can)
    {
      CDraw.drawPict(can, mClientRect, mPictNo, 0, 0);
    }
  }

  /** РМ дискретных сигналов
   */
  private class CDatDiskrPicture extends CDat
  {
    /**
     * Picture chosen from five by a discrete value and its state, optionally refined by a second
     * state signal, following the parent's visibility. View bit 8 binds both signals to the second
     * unit.
     */
    private static final int VIEW_DISKR_PICT_JUST_VALUE = 4; //дискретка определяет индекс изображения
    private static final int VIEW_DISKR_PIC_SECOND_UNIT = 8; //вторая единица
    private int mColorBack;
    private boolean mIsSecondUnit;
    private CDatHolder.CDatDiskr mDat;
    private CDatHolder.CDatDiskr mDatState;
    private int mDatInd;
    private int mDatIndState;
    private int mPic[];

    /**
     * Reads name, origin, size, background colour, view bits, a skipped field, a 1-based value
     * signal number, two skipped fields, five picture numbers, a 1-based state signal number and
     * the parent number.
     */
    public CDatDiskrPicture(String sPar)
    {
      CIniParams params = new CIniParams(sPar, ";");

      params.getParam();  //Name
      mClientRect.left = params.getParamInt(0);   //X1
      mClientRect.top = params.getParamInt(0);   //Y1
      mClientRect.right = mClientRect.left + params.getParamInt(0);  //X2
      mClientRect.bottom = mClientRect.top + params.getParamInt(0);  //Y2
      mColorBack = params.getParamInt(0) - 1;  //Color1
      mView = params.getParamInt(0);
      mIsSecondUnit = (mView & 8) > 0;

      params.getParam();
      mDatInd = params.getParamInt(0) - 1;
      if (!mIsSecondUnit)
      {
        mDat = CDatHolder.get().getDiskr(mDatInd);
      }
      else
      {
        mDat = CDatHolder.get().getDiskr2(mDatInd);
      }
      params.getParam();
      params.getParam();
      mPic = new int[5];
      for (int i = 0; i < 5; i++)
      {
        mPic[i] = params.getParamInt(0) - 1;
      }
      mDatIndState = params.getParamInt(0) - 1;
      if (!mIsSecondUnit)
      {
        mDatState = CDatHolder.get().getDiskr(mDatIndState);
      }
      else
      {
        mDatState= CDatHolder.get().getDiskr2(mDatIndState);
      }
      mParentNo = params.getParamInt(0);
    }

    @Override
    public void switchDatByUnit(boolean isSecondUnit)
    {
      if (!isSecondUnit)
      {
        mDat = CDatHolder.get().getDiskr(mDatInd);
        mDatState = CDatHolder.get().getDiskr(mDatIndState);
      }
      else
      {
        mDat = CDatHolder.get().getDiskr2(mDatInd);
        mDatState= CDatHolder.get().getDiskr2(mDatIndState);
      }
    }

    /**
     * The first visible pass forces a repaint; after that the picture is drawn when either signal
     * changed.
     */
    @Override
    public void draw(Canvas can, boolean repaint)
    {
      int idx_val = 1;
      if (checkParentVisible(mParent) == false)
      {
        mVisible = false;
      }
      else
      {
        if (mVisible == false)
        {
          mVisible = true;
          repaint = true;
        }
        if ((repaint == true) || (mDat.Changed ||(mDatState.Changed)))
        {
          // Bit 1: a value of 0 or below picks picture 0 and above 0 picture 1, plus 2 when the
          // state signal has a nonzero state and a positive value; state 0 of the value picks
          // picture 4. A set value with the state signal on uses picture 3.
          if ((mView & 1) > 0)
          {
            if (mDat.State == 0)
            {
              idx_val = 4;
            }
            else
            {
              idx_val = (mDat.iValue <= 0) ? 0 : 1;
              if ((mDatState.State != 0) && (mDatState.iValue > 0))
              {
                idx_val += 2;
              }
            }
            idx_val = mPic[idx_val];
          }
          else if ((mView & 4) > 0)
          {
            // Bit 4: the value itself picks pictures 0 to 3, out-of-range values use 0 and state 0
            // uses 4. Bit 1 wins when both are set.
            if (mDat.State == 0)
            {
              idx_val = 4;
            }
            else
            {
              idx_val = mDat.iValue;
              if ((idx_val < 0) || (idx_val > 3))
              {
                idx_val = 0;
              }
            }
            idx_val = mPic[idx_val];
          }
          else
          {
            // Otherwise the state decides: state 1 picks 1 or 0 by value, except FormD 4 which
            // always uses 0; states 2, 3 and 4 pick pictures 1, 2 and 3; any other state, 0
            // included, picks 4.
            switch (mDat.State)
            {
              case 1:
              {
                if (mDat.FormD != 4)
                {
                  idx_val = (mDat.iValue > 0) ? mPic[1] : mPic[0];
                }
                else
                {
                  idx_val = mPic[0];
                }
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
          }
          CDraw.drawPict(can, mClientRect, idx_val, 0, mColorBack);
        }
      }
    }
  }

  /** РМ лицевых аналоговые
   */
  private class CDatAnalogText extends CDat
  {
    /**
     * Analog value as text with optional units, hidden by a visibility signal or by its parent.
     * View bits: 1 frame, 2 left or 4 right alignment, 8 units, 16 hex, 64 second unit.
     */
    private static final int VIEW_ANALOG_TEXT_SECOND_UNIT = 64;
    private int mColor;
    private int mColorBack;
    private int mTextSpace;
    private int mDatInd;
    private CDatHolder.CDatAnalog mDat;
    private String mUnits;
    private int mFontSize;
    private Rect mTextRect;
    private CDatHolder.CDatDiskr mIsVisibleDat;
    private boolean mFontStyleBold;
    private boolean mIsSecondUnit;

    /**
     * Reads name, origin, size, text and background colours, view bits, spacing, a skipped field,
     * a 1-based value number, two skipped fields, units, font size, parent number, a 1-based
     * visibility signal number and font style.
     */
    public CDatAnalogText(String sPar)
    {
      CIniParams params = new CIniParams(sPar, ";");

      params.getParam();  //Name
      mClientRect.left = params.getParamInt(0);   //X1
      mClientRect.top = params.getParamInt(0);   //Y1
      mClientRect.right = mClientRect.left + params.getParamInt(0);  //X2
      mClientRect.bottom = mClientRect.top + params.getParamInt(0);  //Y2
      mColor = params.getParamInt(0) - 1;  //Color1
      mColorBack = params.getParamInt(0) - 1;  //Color2
      mView = params.getParamInt(0);
      mIsSecondUnit = (mView & VIEW_ANALOG_TEXT_SECOND_UNIT) > 0;
      mTextSpace = params.getParamInt(0);
      params.getParam();           //>mMainParams
      mDatInd = params.getParamInt(0) - 1;
      if (!mIsSecondUnit)
      {
        mDat = CDatHolder.get().getAnalog(mDatInd);
      }
      else
      {
        mDat = CDatHolder.get().getAnalog2(mDatInd);
      }
      params.getParam();
      params.getParam();
      mUnits = params.getParam();
      mFontSize = getFontSizeFromString(params.getParam());
      mParentNo = params.getParamInt(0);
      int DatNo = params.getParamInt(0) - 1;
      if (DatNo >= 0)
      {
        mIsVisibleDat = CDatHolder.get().getDiskr(DatNo);
      }
      else
      {
        mIsVisibleDat = null;
      }
        int FontStyle = params.getParamInt(0);
        mFontStyleBold = ((FontStyle & FONT_STYLE_MASK_BOLD) != 0);

      mTextRect = new Rect(mClientRect);
      if ((mView & 1) > 0)
      {
        decRect(mTextRect);
      }
    }

    /**
     * Rebinds the value to the chosen unit by stored index; the visibility signal stays on the
     * first unit.
     */
    @Override
    public void switchDatByUnit(boolean isSecondUnit)
    {
      if (!isSecondUnit)
      {
        mDat = CDatHolder.get().getAnalog(mDatInd);
      }
      else
      {
        mDat = CDatHolder.get().getAnalog2(mDatInd);
      }
    }

    /**
     * Frame only, and only while both visibility conditions hold; mVisible is recorded for draw
     * and for children.
     */
    @Override public void drawBack(Canvas can)
    {
      mVisible = checkVisible(mIsVisibleDat) && checkParentVisible(mParent);
      if ((mVisible) && ((mView & 1) > 0))
      {
        CDraw.drawFrame(can, mClientRect, mColor);
      }
    }

    int testValue= 0;
    /**
     * Hides without erasing when either condition fails. On becoming visible outside a repaint it
     * forces a repaint and draws the frame. The text is redrawn on repaint or when the value
     * changed, coloured by its state.
     */
    @Override public void draw(Canvas can, boolean repaint)
    {
      if ((checkVisible(mIsVisibleDat) == false) || (checkParentVisible(mParent) == false))
      {
        mVisible = false;
      }
      else
      {
        if (mVisible == false)
        {
          mVisible = true;
          if (repaint == false)
          {
            repaint = true;
            drawBack(can);
          }
        }
        if ((repaint == true) || (mDat.Changed))
        {
          String tmstr = getTextValueA(mDat, (mView & 16) > 0);

          if ((mView & 8) > 0)
          {
            tmstr = tmstr + " " + mUnits;
          }
          if ((mView & 2) > 0)
          {
            sTextPaint.setTextAlign(Paint.Align.LEFT);
          }
          else if ((mView & 4) > 0)
          {
            sTextPaint.setTextAlign(Paint.Align.RIGHT);
          }
          else
          {
            sTextPaint.setTextAlign(Paint.Align.CENTER);
          }
          sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
          sTextPaint.setColor(CStateColors.get().getColor(0, mDat.State));
          sTextPaint.setTextSize(mFontSize);

          CDraw.drawTextRect(can, tmstr, mTextRect, sTextPaint, sBackPaint, true, true, mTextSpace, true);
        }
        testValue++;
      }
    }
  }


  /**
   * Представление для кабины машинист
   */
  public class CDatLeadCabinText extends CDat
  {

    /**
     * Shows which cabins are leading, reading the same discrete number from the first and the
     * second unit. The low two bits of each value pick the cabin label, 1, 2 or 3, with 0 meaning
     * none.
     */
    public CDatHolder.CDatDiskr mDatU1;
    public CDatHolder.CDatDiskr mDatU2;
    private int mColor;
    private int mColorBack;
    private int mTextSpace;
    private String mText;
    private Rect mTextRect;
    private int mOldValue;
    private String mTextOff;
    private String mTextOn;
    private int mFontSize;

    /**
     * Reads name, origin, size, text and background colours, view bits, spacing, a skipped field,
     * a 1-based signal number, the text, font size and parent number.
     */
    public CDatLeadCabinText(String sPar)
    {
      CIniParams params = new CIniParams(sPar, ";");

      params.getParam();  //Name
      mClientRect.left = params.getParamInt(0);   //X1
      mClientRect.top = params.getParamInt(0);   //Y1
      mClientRect.right = mClientRect.left + params.getParamInt(0);  //X2
      mClientRect.bottom = mClientRect.top + params.getParamInt(0);  //Y2
      mColor = params.getParamInt(0) - 1;  //Color1
      mColorBack = params.getParamInt(0) - 1;  //Color2
      mView = params.getParamInt(0);
      mTextSpace = params.getParamInt(0);
      params.getParam();
      int datInd = params.getParamInt(0) - 1;

      mDatU1 = CDatHolder.get().getDiskr(datInd);
      mDatU2 = CDatHolder.get().getDiskr2(datInd);
      mText = params.getParam();
      mFontSize = getFontSizeFromString(params.getParam());
      mParentNo = params.getParamInt(0); //mParentNo

      mTextRect = new Rect(mClientRect);
      if ((mView & 1) > 0)
      {
        decRect(mTextRect);
      }
    }

    @Override
    public void drawBack(Canvas can)
    {
      mVisible = checkParentVisible(mParent);
      if ((mVisible) && ((mView & 1) > 0))
      {
        CDraw.drawFrame(can, mClientRect, mColor);
      }
    }

    /**
     * Maps 1, 2 and 3 to fixed cabin labels; any other value gives an empty string.
     */
    private String getUnitStr(int val)
    {
      String S = "";
      switch (val)
      {
        case 1:
        {
          S = "A";
          break;
        }
        case 2:
        {
          S = "\u0411";
          break;
        }
        case 3:
        {
          S = "A i \u0411";
          break;
        }
      }
      return S;
    }

    /**
     * Appends a fixed sign and a number: CGeneral.lokoNoUnit2 for the second unit, CIsdInfo's
     * LocoSN for the first.
     */
    private String getUnitStrWithLokoNo(int val, boolean isSecondUnit)
    {
      String S = getUnitStr(val);
      if (isSecondUnit)
      {
        S += " \u2116" + Integer.toString(CGeneral.lokoNoUnit2);
      }
      else
      {
        S += " \u2116" + Integer.toString(CIsdInfo.get().LocoSN);
      }
      return S;
    }

    /**
     * Single unit: 0 gives a fixed text, and any nonzero low bits give "A" whichever cabin they
     * name.
     */
    private String getValueStringSingleUnit()
    {
      int val1 = mDatU1.iValue & 3;
      return (val1 == 0) ? "\u041d\u0435\u043c\u0430\u0454" : "A";
    }

    /**
     * Two units: both zero gives the same fixed text, both nonzero joins both labels with " i ",
     * otherwise only the nonzero unit's label is shown. Example: first unit 2 and second 0 shows
     * the first unit's label for 2 followed by its number.
     */
    private String getValueStringTwoUnit()
    {
      int val1 = mDatU1.iValue & 3;
      int val2 = mDatU2.iValue & 3;

      return ((val1 == 0) && (val2 == 0)) ? "\u041d\u0435\u043c\u0430\u0454" :
             ((val1 != 0) && (val2 != 0)) ? getUnitStrWithLokoNo(val1,
                 false) + " i " + getUnitStrWithLokoNo(val2, true) : (val1 != 0) ? getUnitStrWithLokoNo(val1, false) : getUnitStrWithLokoNo(val2, true);
    }

    /**
     * Chooses the one- or two-unit text by CGeneral.isTwoUnitsWork at each redraw; redraws on
     * repaint, on first visibility, or when either unit's signal changed.
     */
    @Override
    public void draw(Canvas can, boolean repaint)
    {
      if (checkParentVisible(mParent) == false)
      {
        mVisible = false;
      }
      else
      {
        if (mVisible == false)
        {
          mVisible = true;
          repaint = true;
          drawBack(can);
        }
        if ((repaint == true) || (mDatU1.Changed || (mDatU2.Changed)))
        {
          String tmstr = "";
          if (CGeneral.isTwoUnitsWork)
          {
            tmstr = getValueStringTwoUnit();
          }
          else
          {
            tmstr = getValueStringSingleUnit();
          }

          sTextPaint.setTextAlign(Paint.Align.CENTER);
          sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
          sTextPaint.setColor(CGraphObj.get().getColor(mColor));
          sTextPaint.setTextSize(mFontSize);

          CDraw.drawTextRect(can, tmstr, mTextRect, sTextPaint, sBackPaint, true, true, mTextSpace, true);
        }
      }
    }
  }

  /**
   * Four limit slots per bar, in the order LoRed, LoYel, HiYel, HiRed as the scale classes fill
   * them; mUses marks which slots have a line and mPos holds its pixel row. The enclosing classes
   * read the private arrays directly.
   */
  public class CLimitPos
  {
    private static final int LIMIT_CNT = 4;
    private boolean[] mUses;
    private int[] mPos;

    CLimitPos()
    {
      mUses = new boolean[LIMIT_CNT];
      mPos = new int[LIMIT_CNT];
      for (int i = 0; i < LIMIT_CNT; i++)
      {
        mUses[i] = false;
      }
    }

    /**
     * Stores a slot's use flag and row; the callers pass slots 0 to 3.
     */
    public void setLimit(int index, boolean uses, int pos)
    {
      if ((index >= 0) && (index <= LIMIT_CNT))
      {
        mUses[index] = uses;
        mPos[index] = pos;
      }
    }
  }
}
