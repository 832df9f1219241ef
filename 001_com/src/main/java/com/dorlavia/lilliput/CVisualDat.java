/*
 * Turns one semicolon-separated layout line into a drawable screen element: the constructor reads
 * the leading type number, builds the matching inner element class from the rest of the line, and
 * then forwards drawBack, draw, isDrawable and switchDatByUnit to it. Each element reads its own
 * fields in order through CIniParams and lays itself out on its first drawBack. On later draw
 * calls it repaints only when forced or when a bound value reports Changed. All elements share
 * five static Paint objects created on the first construction, so each routine sets colour, size,
 * alignment and style before drawing. Values come from the CDatHolder and CEditedDatHolder
 * singletons, palette colours from CGraphObj, and state colours from CStateColors.
 */
package com.dorlavia.lilliput;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Each instance holds one element in mDat. Lines of unknown or empty type get the shared base
 * element, whose methods do nothing.
 */
public class CVisualDat
{
	/**
	 * Bit tested in the font-style field read by the limiter scale.
	 */
	public static final int FONT_STYLE_MASK_BOLD = 1;
	/**
	 * Equals the bit that CDatAnalogText tests as mView & 32 to paint states above 1 with state
	 * colours; that class uses the literal instead.
	 */
	public static final int VIEW_AN_TEXT_STATE_BACKGROUND = 32;

	/**
	 * Type numbers found in the first field of a layout line. Numbers with no case in the
	 * constructor switch (10, 20, 24, 25, 26, 27, 30) fall into its default branch and produce the
	 * empty element.
	 */
	public static final int ELEM_ID_KADR = 0;
	public static final int ELEM_ID_RECT = 1;
	public static final int ELEM_ID_TEXT = 2;
	public static final int ELEM_ID_TEXT_RECT = 3;
	public static final int ELEM_ID_SCALE = 4;
	public static final int ELEM_ID_DISCR_TEXT = 5;
	public static final int ELEM_ID_PICTURE = 6;
	public static final int ELEM_ID_DISCR_PICT = 8;
	public static final int ELEM_ID_ROUND_SCALE = 10;
	public static final int ELEM_ID_ANALOG_TEXT = 11;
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

	/**
	 * Values for the button type field that CDatButton.getType returns to the caller.
	 */
	public static int BUTTON_TYPE_GENERAL = 0;
	public static int BUTTON_TYPE_GO_TO_KADR = 1;
	public static int BUTTON_TYPE_GO_TO_SPEC_KADR = 2;

	/**
	 * Set to the parsed type number of every line that has at least two fields, including unknown
	 * numbers and the fallback -1. Lines without a semicolon leave it unchanged.
	 */
	public static int sLastCreatedItemId;

	/**
	 * Created on first need and shared by every placeholder instance, so all empty elements are
	 * the same object.
	 */
	private static CDat sNullDat = null;

	/**
	 * Header background and text colours used by the limiter scale while its signal input is set.
	 */
	public static final int COLOR_SYGNAL_TEXT = 0xffffffff;
	public static final int COLOR_SYGNAL = 0xff008080;

	/**
	 * COLOR_ORANGE has the same ARGB value as the limiter line colour in drawLimiter.
	 */
	public static final int COLOR_ORANGE = 0xfffbad1e;
	public static final int COLOR_YEL2 = 0xffd4d293;
	/**
	 * getLimitColor returns these two colours: yellow for the inner limit pair, red for the outer
	 * pair.
	 */
	public static final int COLOR_RED2 = 0xffc00c0c;

	/**
	 * Bar fill colours for state 1 in the inner-scale elements; COLOR_SCALE2 is used for the
	 * alternate bar when alter-colour is on.
	 */
	public static final int COLOR_SCALE1 = 0xff008000;
	public static final int COLOR_SCALE2 = 0xff79553d;

	/**
	 * Font sizes read from the layout are multiplied by this factor, so 12 becomes 15.
	 */
	public static final double FONT_SIZE_COEF = 1.25;

	/**
	 * One set of paints for all elements. Any element may leave colour, size, alignment, stroke
	 * width or style changed, so every drawing routine sets what it needs first.
	 */
	protected static Paint  sTextPaint;
	protected static Paint  sLinePaint;
	protected static Paint  sBackPaint;
	protected static Paint  sAddPaint;
	protected static Paint  sDashLinePaint;

	/**
	 * Guards the single creation of the shared paints in the constructor.
	 */
	protected static boolean sIsStaticInit = false;
	/**
	 * Raised by CDatTextRect when it goes from visible to hidden, because it cannot erase its own
	 * area. Nothing in this class clears it.
	 */
	public static boolean NeedRedraw = false;
	/**
	 * While false, switchers draw nothing and text rectangles with view bit 64 are hidden.
	 */
	public static boolean IsSwitchMode = false;
	/**
	 * The constructor stores the most recently built switcher, limiter scale, edited text and
	 * button here so outside code can reach them. A later line of the same kind replaces the
	 * earlier one.
	 */
	public static CDatSwitcher sLastDatSwitcher = null;
	public static CDatScaleInner2WithLimiter sLastDatScaleInner2WithLimiter = null;
	public static CDatEditedText sLastDatEditedText = null;
	public static CDatButton sLastButton = null;
	protected static boolean sIsAlterColor = false;

	/**
	 * Fixed picture element: drawBack draws picture number mPictNo into the element rectangle, and
	 * the inherited draw does nothing.
	 */
	private class CDatPicture extends CDat
	{
		private int mPictNo;

		public CDatPicture(String S)
		{
			CIniParams p = new CIniParams(S, ";");
			// The first field is a name and is dropped. The next four are x, y, width and height,
			// so right and bottom are offsets from left and top: x=10 with width=30 gives
			// right=40. Every element below reads its rectangle this way.
			p.getParam();

			mClientRect.left = p.getParamInt(0);
			mClientRect.top = p.getParamInt(0);
			mClientRect.right = mClientRect.left + p.getParamInt(0);
			mClientRect.bottom = mClientRect.top + p.getParamInt(0);
			// This field is read only to move past it.
			p.getParamInt(0);
			mView = p.getParamInt(0);
			// Picture numbers in the layout start at 1; a 0 there becomes -1.
			mPictNo = p.getParamInt(0) - 1;
		}

		@Override
		public void drawBack(Canvas can)
		{
			CDraw.drawPict(can, mClientRect, mPictNo, 0, 0);
		}
	}

	/**
	 * Plain rectangle element: the low two view bits choose frame, fill or both through
	 * drawGeneralBack.
	 */
	private class CDatRect extends CDat
	{
		private int mColorFrame;
		private int mColorBack;

		public CDatRect(String S)
		{
			CIniParams p = new CIniParams(S, ";");
			p.getParam();

			mClientRect.left = p.getParamInt(0);
			mClientRect.top = p.getParamInt(0);
			mClientRect.right = mClientRect.left + p.getParamInt(0);
			mClientRect.bottom = mClientRect.top + p.getParamInt(0);
			// Palette numbers in the layout start at 1 and are stored here starting at 0. In this
			// element the frame colour comes before the back colour.
			mColorFrame = p.getParamInt(0) - 1;
			mColorBack = p.getParamInt(0) - 1;
			mView = p.getParamInt(0);
		}

		@Override
		public void drawBack(Canvas can)
		{
			drawGeneralBack(can, mView, mClientRect, mColorFrame, mColorBack);
		}
	}

	/**
	 * Base for all elements and also the empty placeholder. drawBack paints the fixed parts and
	 * draw(canvas, force) paints the changing parts; every method here does nothing except isHit
	 * and isDrawable.
	 */
	private class CDat
	{
		/**
		 * Set through CVisualDat.setParent. A null parent counts as visible in checkParentVisible.
		 */
		protected CDat				mParent = null;

		/**
		 * Element rectangle in canvas coordinates, filled by each subclass constructor.
		 */
		protected Rect				mClientRect = new Rect();
		/**
		 * Parent number read from the layout by some elements and returned by getParentNo so the
		 * caller can link parents. It stays 0 where it is not read.
		 */
		protected int				mParentNo;
		/**
		 * View bit mask read from the layout; each subclass gives the bits its own meaning.
		 */
		protected int				mView;
		
		/**
		 * Visibility worked out in the element's last drawBack or draw. Children read it through
		 * checkParentVisible, so a child sees whatever its parent worked out in the parent's
		 * latest pass.
		 */
		protected boolean			mVisible;


		/**
		 * Reference text heights in pixels for a font size of 12.5, scaled with normToFontSize.
		 * TH_NEXT is the gap kept under a scale, and TH_AH is the height of the value row.
		 */
		protected final static int	TH_CAPT = 14;
		protected final static int	TH_NEXT = 3;
		protected final static int	TH_AH = 17;

		/**
		 * Vertical margins inside scale bitmaps. TEXT_H2 is half of TEXT_H3, so the lowest and
		 * highest ticks sit 6 px from the bitmap edges.
		 */
		protected final static int	TEXT_H2 = 6;
		protected final static int	TEXT_H3 = 12;
		
		/**
		 * SC_WIDTH_MIN is the narrowest bar. CDatScale adds extra width only from the part of the
		 * spare width above SC_WIDTH_OUT_MIN.
		 */
		protected final static int	SC_WIDTH_MIN = 18;
		protected final static int	SC_WIDTH_OUT_MIN = 54;

		
		public CDat()
		{
		}

		public void drawBack(Canvas can)
		{
		}

		/**
		 * When the flag is true the element repaints everything regardless of change flags;
		 * subclasses call it forcibly, repaint or clearAll.
		 */
		public void draw(Canvas can, boolean reDrawBuf)
		{
		}

		protected String				mName;
		/**
		 * Hit test in the same canvas coordinates as mClientRect.
		 */
		public boolean isHit(int x, int y)
		{
			return mClientRect.contains(x, y);
		}

		/**
		 * Rebinds an element to the second unit's value set or back. Elements that do not override
		 * it ignore the call.
		 */
		public void switchDatByUnit(boolean ToSecond)
		{
		}
		
		/**
		 * Elements draw by default; CDatDiskrPicture asks its value slot instead.
		 */
		public boolean isDrawable()
		{
			return true;
		}
	}

	/**
	 * Never null after construction: unknown or empty lines get the shared placeholder.
	 */
	private CDat mDat;
	
	public CVisualDat(String s)
	{
		// The first construction creates the shared paints; every later instance reuses them.
		if (!sIsStaticInit)
		{
			sTextPaint = new Paint();
			sLinePaint = new Paint();
			sBackPaint = new Paint();
			sDashLinePaint = new Paint();
			sDashLinePaint.setStyle(Paint.Style.STROKE);
			sAddPaint = new Paint();
			// ADD blending makes shapes drawn with sAddPaint add to the pixels beneath them
			// instead of replacing them. The speedometer's red limit sector uses it.
			sAddPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
			int dashWidth = 10;
			// Dashes 10 px long with 10 px gaps, used for the grid lines of the analog table.
			sDashLinePaint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashWidth}, 0));
			sIsStaticInit = true;
		}
		
		// The limit of 2 keeps everything after the first semicolon in one piece. "1;R;10;20;..."
		// becomes "1" and "R;10;20;...", and each element parser then drops the leading name
		// field.
		String Params[] = s.split(";", 2);

		// A line with no semicolon becomes a placeholder and does not update sLastCreatedItemId.
		if (Params.length < 2)
		{
			mDat = getNullDat();
		}
		else
		{
			// An unreadable type field is read with -1 as its fallback and so reaches the default
			// branch.
			int iTypeCmd = CTools.strToInt(Params[0], -1);
			switch (iTypeCmd)
			{
				// Frame, scroll-list and status-bar lines create placeholders that draw nothing.
				case ELEM_ID_KADR:
					mDat = getNullDat();
					break;
				case ELEM_ID_RECT:
					mDat = new CDatRect(Params[1]);
					break;
				case ELEM_ID_TEXT:
					mDat = new CDatText(Params[1]);
					break;
				case ELEM_ID_TEXT_RECT:
					mDat = new CDatTextRect(Params[1]);
					break;
				case ELEM_ID_SCALE:
					mDat = new CDatScale(Params[1]);
					break;
				case ELEM_ID_DISCR_TEXT:
					mDat = new CDatDiskrText(Params[1]);
					break;
				case ELEM_ID_PICTURE:
					mDat = new CDatPicture(Params[1]);
					break;
				case ELEM_ID_DISCR_PICT:
					mDat = new CDatDiskrPicture(Params[1]);
					break;
				case ELEM_ID_ANALOG_TEXT:
					mDat = new CDatAnalogText(Params[1]);
					break;
				case ELEM_ID_ANALOG_TABLE:
					mDat = new CDatAnalogTable(Params[1]);
					break;
				case ELEM_ID_DISCR_TABLE:
					mDat = new CDatDiskrTable(Params[1]);
					break;
				case ELEM_ID_SCROLL_LIST:
					mDat = getNullDat();
					break;
				case ELEM_ID_STATUS_BAR:
					mDat = getNullDat();
					break;
				case ELEM_ID_TRACK_BAR:
					mDat = new CDatTrackBar(Params[1]);
					break;
				case ELEM_ID_ANALOG_SCALE:
					mDat = new CDatAnalogScale(Params[1]);
					break;
				case ELEM_ID_TIME_SHOW:
					mDat = new CDatWatch(Params[1]);
					break;
				// These four kinds are also published through the static sLast fields so outside
				// code can reach the instance just built.
				case ELEM_ID_EDITED_TEXT:
					sLastDatEditedText = new CDatEditedText(Params[1]);
					mDat = sLastDatEditedText;
					break;
				case ELEM_ID_SWITCHER:
					sLastDatSwitcher = new CDatSwitcher(Params[1]);
					mDat = sLastDatSwitcher;
					break;
				case ELEM_ID_COUNTER_TEXT:
					mDat = new CDatCounterText(Params[1]);
					break;
				case ELEM_ID_SCALE_INNER:
					mDat = new CDatScaleInner(Params[1]);
					break;
				case ELEM_ID_AN_STATE_PICT:
					mDat = new CDatAnalogStatePicture(Params[1]);
					break;
				case ELEM_ID_SCALE_INNER2_WITH_LIMITER:
					sLastDatScaleInner2WithLimiter = new CDatScaleInner2WithLimiter(Params[1]);
					mDat = sLastDatScaleInner2WithLimiter;
					break;
				case ELEM_ID_SPEEDOMETRE:
					mDat = new CDatSpeedometre(Params[1]);
					break;
				case ELEM_ID_LEADCABIN_TEXT:
					mDat = new CDatLeadCabinText(Params[1]);
					break;
				case ELEM_ID_DATE_SHOW:
					mDat = new CDatDate(Params[1]);
					break;
				case ELEM_ID_SEMAPHORE:
					mDat = new CDatSemaphore(Params[1]);
					break;
				case ELEM_ID_BUTTON:
					sLastButton = new CDatButton(Params[1]);
					mDat = sLastButton;
					break;
				default:
					mDat = getNullDat();
					break;
			}
			
			// Recorded even when the number had no matching case.
			sLastCreatedItemId = iTypeCmd;
		}

	}
	
	/**
	 * A size of zero, a negative size or an unreadable field falls back to 10 before scaling. "12"
	 * gives round(15.0)=15 and an empty field gives round(12.5)=13.
	 */
	public static int getFontSizeFromString(String S)
	{
		int fsize = CTools.strToInt(S, 0);
		if (fsize <= 0) fsize = 10;
			
		return (int)Math.round(fsize * FONT_SIZE_COEF);
	}
	
	/**
	 * Scales a reference height meant for font size 12.5 to the actual size. N*fontSize is
	 * multiplied as integers before the division, so TH_CAPT 14 at size 15 gives 210/12.5=16.8,
	 * rounded to 17.
	 */
	public static int normToFontSize(int N, int fontSize)
	{
		return (int)Math.round(N * fontSize / 12.5);
	}

	/**
	 * Builds the text for an analog value. A state of 0 gives "--". Form codes 41 and 49 have
	 * their own layouts; otherwise fFloat sets the format. String.format uses the default locale,
	 * so the decimal separator may be a comma.
	 */
	private static String getTextValueA(CDatHolder.CDatAnalog dat, CDatHolder.CDatValueAnalog datValue, boolean isHex)
	{
		String S = "";
		if (datValue.State == 0)
		{
			S = "--";
		}
		else if (dat.FormA == 41)
		{
			// In the form-41 branch: when the first PdDi entry has a nonzero state and a positive
			// value, values above 2 are shown minus 2 (5 shows "3"), 0 shows "0", and 1 and 2 show
			// string resources. Negative values leave the text empty.
			if (dat.PdDi.get(0).State != 0 && dat.PdDi.get(0).iValue > 0)
			{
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
					}
				}
			}
			else if (CIsdInfo.get().SysVersion == CIsdInfo.ISDVER_BURAN_M)
			{
				// When the PdDi condition fails, a system of version ISDVER_BURAN_M shows "-" and
				// any other shows the plain integer.
				S = "-";
			}
			else
			{
				S = String.format("%d", Integer.valueOf(datValue.iValue));
			}
		}
		else if (dat.FormA == 49)
		{
			// Low 28 bits hold the coordinate, the high nibble selects the hemisphere letter
			S = String.format("%.4f", Float.valueOf((datValue.iValue & 0xfffffff) / 10000.0F));
			// For example 0x2001E240: the low 28 bits are 123456, shown as "12.3456", and the high
			// nibble 2 adds " E". Nibble values other than 1, 2, 4 and 8 add no letter.
			switch (datValue.iValue >> 28 & 0xf)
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
			}
		}
		else if (dat.fFloat == 0)
		{
			// With fFloat 0 only the integer is used; isHex switches 255 from "255" to "FF" and
			// has no effect in any other branch.
			if (!isHex)
				S = String.format("%d", Integer.valueOf(datValue.iValue));
			else
				S = String.format("%X", Integer.valueOf(datValue.iValue));
		}
		else if (dat.fFloat == 1)
		{
			// fFloat 1 or 2 gives that many decimals from fValue.
			S = String.format("%.1f", Float.valueOf(datValue.fValue));
		}
		else if (dat.fFloat == 2)
		{
			S = String.format("%.2f", Float.valueOf(datValue.fValue));
		}
		else
		{
			// Any other fFloat, including a negative one, gives three decimals.
			S = String.format("%.3f", Float.valueOf(datValue.fValue));
		}
		return S;
	}

	/**
	 * These four forward to the element. Placeholders inherit the base methods, which do nothing
	 * (or report drawable).
	 */
	public void switchDatByUnit(boolean ToSecond)
	{
		mDat.switchDatByUnit(ToSecond);
	}
	
	public void drawBack(Canvas can)
	{
		mDat.drawBack(can);
	}
	

	public void draw(Canvas can, boolean reDrawBuf)
	{
		mDat.draw(can, reDrawBuf);
	}
	
	public boolean isDrawable()
	{
		return mDat.isDrawable();
	}


	/**
	 * Creates the shared empty element on first use; every placeholder instance shares it.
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
	 * Parent number from the layout, or 0 for elements that do not read one.
	 */
	public int getParentNo()
	{
		return mDat.mParentNo;
	}


	/**
	 * Links the inner elements. If the parent is a placeholder, its mVisible is never set and
	 * stays false, so a child that checks checkParentVisible stays hidden.
	 */
	public void setParent(CVisualDat parent)
	{
		mDat.mParent = parent.mDat; 
	}


	/**
	 * Shrinks the rectangle by one pixel on each side, so width and height each lose 2. Nothing
	 * prevents the result from turning inside out.
	 */
	protected static void decRect(Rect Rc)
	{
		Rc.left++;
		Rc.right--;
		Rc.top++;
		Rc.bottom--;
	}

	/**
	 * Same as above with a chosen inset D for each side.
	 */
	protected static void decRect(Rect Rc, int D)
	{
		Rc.left += D;
		Rc.right -= D;
		Rc.top += D;
		Rc.bottom -= D;
	}

	/**
	 * RectF version, used for the speedometer's inner arc bounds.
	 */
	protected static void decRect(RectF Rc, int D)
	{
		Rc.left += D;
		Rc.right -= D;
		Rc.top += D;
		Rc.bottom -= D;
	}


	/**
	 * Only the low two bits of Op count: 0 draws nothing, 1 frame only, 2 fill only, 3 frame and
	 * fill. Op 5 therefore draws a frame only.
	 */
	protected static void drawGeneralBack(Canvas can, int Op, Rect Rc, int ColorFrame, int ColorBack)
	{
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
		}
	}
	
	/**
	 * A missing sensor means always visible. Otherwise the sensor needs a positive value and a
	 * state that is neither 0 nor 5.
	 */
	protected static boolean checkVisible(CDatHolder.CDatDiskr D)
	{
		if (D == null) return true;
		return ((D.iValue > 0) && (D.State != 0) && (D.State != 5));
	}

	/**
	 * Returns the parent's visibility from its latest pass; no parent counts as visible.
	 */
	protected static boolean checkParentVisible(CDat P)
	{
		if (P == null) return true;
		return P.mVisible;
	}
	
	/**
	 * Picks the N-th "/"-separated part: "Off/On" with N=1 gives "On". String.split drops trailing
	 * empty parts, so "A/B/" has two parts, and any N out of range gives "".
	 */
	protected static String getNText(String S, int N)
	{
		String V[] = S.split("/");
		if (N < 0 || N >= V.length)
			return "";
		return V[N];
	}


	/**
	 * Limit indexes 1 and 2 (the inner LoYel/HiYel pair in the callers' order) give yellow; 0, 3
	 * and any other index give red.
	 */
	protected static int getLimitColor(int Lim)
	{
		int Col = (Lim == 1 || Lim == 2) ? 0 : 1;
		return (Col == 1) ? COLOR_RED2 : COLOR_YEL2;			
	}
	
	/**
	 * Rounded push button. push starts a two-pass flash that draw plays: one pass with text and
	 * back colours swapped, then one pass in normal colours.
	 */
	public class CDatButton extends CDat
	{
		/**
		 * Starts at 5 and becomes width/6 on the first drawBack.
		 */
		private int mEdgeRadius = 5;
		private int mColorBack;
		private int mColorFrame;
		private int mColorText;
		private String mText;
		private int mFontSize;

		private int mType;
		private int mTag;

		/**
		 * Set to 2 by push and counted down once per draw that is not forced.
		 */
		private int mPushedCnt = 0;
		private boolean mInitDraw = false;
		private boolean mIsPushedState = false;
		
		/**
		 * Unlike most elements, the view field comes right after the rectangle and before the
		 * three colours.
		 */
		public CDatButton(String S)
		{
			CIniParams p = new CIniParams(S, ";");
			p.getParam();

			mClientRect.left = p.getParamInt(0);
			mClientRect.top = p.getParamInt(0);
			mClientRect.right = mClientRect.left + p.getParamInt(0);
			mClientRect.bottom = mClientRect.top + p.getParamInt(0);
			mView = p.getParamInt(0);

			mColorBack = p.getParamInt(0) - 1;
			mColorFrame = p.getParamInt(0) - 1;
			mColorText = p.getParamInt(0) - 1;

			mText = p.getParam();
			mFontSize = getFontSizeFromString(p.getParam());
			
			mType = p.getParamInt(0);
			// The tag is read with -1 as its default argument, unlike the other fields, which use
			// 0.
			mTag = p.getParamInt(-1);

		}

		/**
		 * The pass with count 2 draws the pressed look and the pass with count 1 restores the
		 * normal look. A forced pass only cancels a pending flash and draws nothing itself.
		 */
		public void draw(Canvas can, boolean reDrawBuf)
		{
			if (!reDrawBuf)
			{
				if (mPushedCnt > 0)
				{
					if (mPushedCnt == 2) mIsPushedState = true;
					drawBack(can);
					// Cleared straight away so any other drawBack call shows normal colours.
					mIsPushedState = false;
					
					mPushedCnt--;
				}
			}
			else
			{
				mPushedCnt = 0;
			}
		}


		/**
		 * Fills the rounded rectangle, strokes a 2 px frame, then centres the text. While pressed,
		 * the text and back colours swap roles.
		 */
		public void drawBack(Canvas can)
		{
			int clrBack, clrText;
			
			if (!mInitDraw) initDraw();
			
			if (!mIsPushedState) {
				clrBack = CGraphObj.get().getColor(mColorBack);
				clrText = CGraphObj.get().getColor(mColorText);
			} else {
				clrBack = CGraphObj.get().getColor(mColorText);
				clrText = CGraphObj.get().getColor(mColorBack);
			}

			RectF rr = new RectF(mClientRect);
			
			sBackPaint.setColor(clrBack);
			sBackPaint.setStyle(Paint.Style.FILL);
			can.drawRoundRect(rr, mEdgeRadius, mEdgeRadius, sBackPaint);

			sLinePaint.setColor(CGraphObj.get().getColor(mColorFrame));
			sLinePaint.setStyle(Paint.Style.STROKE);
			sLinePaint.setStrokeWidth(2);
			
			can.drawRoundRect(rr, mEdgeRadius, mEdgeRadius, sLinePaint);

			// The stroke width goes back to 1 because the line paint is shared with every other
			// element.
			sLinePaint.setStrokeWidth(1);
			
			sTextPaint.setColor(clrText);
			sTextPaint.setTextAlign(Paint.Align.CENTER);
			sTextPaint.setTextSize(mFontSize);

			CDraw.drawTextRect(can, mText, mClientRect, sTextPaint, null, false, true, 0, true);

		}

		/**
		 * Corner radius is width/6, so a 60 px wide button gets 10 px corners. This runs once, on
		 * the first drawBack.
		 */
		private void initDraw() {
			int w = mClientRect.width();
			mEdgeRadius = w / 6;
			mInitDraw = true;
		}
		
		public void push() {
			mPushedCnt = 2;
		}

		public int getTag() {
			return mTag;
		}

		/**
		 * Returns the raw view bits read from the layout.
		 */
		public int getFlag() {
			return mView;
		}
		
		public int getType() {
			return mType;
		}
	}
	

	/**
	 * Two-state toggle shown as one of four pictures, drawn only in switch mode. Each toggle is
	 * written to a bound edited parameter.
	 */
	public class CDatSwitcher extends CDat {	
		/**
		 * Bound edited parameter; it may be null, in which case toggling changes only the picture.
		 */
		CEditedDatHolder.CEditedDat mDat;
		/**
		 * Set from outside; it chooses the selected variants of the pictures.
		 */
		public boolean Selected;
		private boolean mIsOn;
		/**
		 * Five slots; only the first four are filled, indexed by on (1) plus selected (2).
		 */
		private int[] mPic;
		private int mColorBack;	
		/**
		 * Index of the picture last drawn. It starts at 0, so the off, unselected picture is first
		 * drawn only by a forced pass.
		 */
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
			// The access-level field is skipped.
			prs.getParam();// уровень доступа
			
			mDat = CEditedDatHolder.get().getDat(prs.getParamInt(0) - 1);
			mPic = new int[5];
			// Picture order follows the index formula: off, on, off selected, on selected.
			for (int i = 0; i < 4; i++)
				mPic[i] = prs.getParamInt(0) - 1;
			Selected = false;
			mIsOn = false;
		}
		
		@Override
		public void draw(Canvas can, boolean forcibly) {
			// Outside switch mode nothing is drawn and mOldIndex stays unchanged.
			if (IsSwitchMode)
			{
				int ind = 0;
				if (mIsOn) ind = 1;
				if (Selected) ind += 2;
				// On and selected gives index 3. Unforced passes redraw only when the index
				// differs from the one last drawn.
				if (forcibly || ind != mOldIndex) {
					CDraw.drawPict(can, mClientRect, mPic[ind], 0, mColorBack);
					mOldIndex = ind;
				}
			}
		}
		
		/**
		 * Flips the state and writes it to the edited parameter. The picture follows on the next
		 * draw, when the index differs.
		 */
		public void doSwitch() {
			mIsOn = !mIsOn;
			if (mDat != null) mDat.SetValue(mIsOn);
		}
		
		/**
		 * Turns the toggle off and writes false to the edited parameter.
		 */
		public void reset() {
			mIsOn = false;
			if (mDat != null) mDat.SetValue(mIsOn);
		}
	}

	/**
	 * Shows a counter value as decimal or hex text, hidden while its parent is hidden.
	 */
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
			// Counter numbers start at 1 in the layout.
			mDat = CDatHolder.get().getCounter(prs.getParamInt(0) - 1);
			String val = prs.getParam();// размер шрифта
			mFontSize = getFontSizeFromString(val);
			mParentNo = prs.getParamInt(0);
			prs.getParam();// стиль рамки
			prs.getParam();// тип датчика
			// With frame bit 1 the text box is one pixel inside the frame, so filling the text
			// never covers the frame.
			mTextRect = new Rect(mClientRect);
			if ((mView & 1) > 0)
				decRect(mTextRect);
		}

		/**
		 * Works out visibility from the parent before drawing the frame, so draw sees the current
		 * value.
		 */
		@Override
		public void drawBack(Canvas can) {
			mVisible = checkParentVisible(mParent);
			if (mVisible && (mView & 1) > 0) {
				CDraw.drawFrame(can, mClientRect, mColor);
			}
		}
		
		/**
		 * While the parent is hidden the element is marked invisible and draws nothing; it does
		 * not clear its own area. On becoming visible in an unforced pass, it draws its frame and
		 * forces the text.
		 */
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
			// Text is drawn on forced passes or when the counter reports a change.
			if (forcibly || mDat.IsChanged) {
				String val;
				// View bit 0x10 selects hex: 255 becomes "FF".
				if ((mView & 0x10) == 0)
					val =  String.format("%d", mDat.getValue());
				else
					val =  String.format("%X", mDat.getValue());
				// Bit 2 aligns left and bit 4 aligns right; when both are set, left wins.
				// Otherwise the text is centred.
				if ((mView & 2) > 0) 
					sTextPaint.setTextAlign(Paint.Align.LEFT);
				else if ((mView & 4) > 0)
					sTextPaint.setTextAlign(Paint.Align.RIGHT);
				else sTextPaint.setTextAlign(Paint.Align.CENTER);
				sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
				// The text colour follows the counter state through row 0 of the state colours.
				sTextPaint.setColor(CStateColors.get().getColor(0, mDat.State));
				sTextPaint.setTextSize(mFontSize);
				CDraw.drawTextRect(can, val, mTextRect, sTextPaint, sBackPaint, true, true, mTextSpace, true);
			}
		}
	}

	/**
	 * Slider made of pictures: a background picture with a thumb picture placed along a horizontal
	 * or vertical track by an integer value. A second, discrete sensor can swap in another thumb.
	 */
	private class CDatTrackBar extends CDat {
		private CDatHolder.CDatAnalog mDat;	// аналоговый датчик
		private int mScMin, mScMax;	// границы шкалы
		private int mPicBack;	// бкарта фона
		private int mPicFore;	// бкарта бегунка
		
		private CDatHolder.CDatDiskr mDatAlt;// дискретный датчик для бкарты
		/**
		 * Indexes are kept so switchDatByUnit can rebind both sensors.
		 */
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
			// This field is skipped.
			prs.getParam(); //n_sm_diap
			mScMin = prs.getParamInt(0);
			mScMax = prs.getParamInt(0);
			mPicBack = prs.getParamInt(0) - 1;
			mPicFore = prs.getParamInt(0) - 1;
			mDatAltInd = prs.getParamInt(0) - 1;
			mDatAlt = CDatHolder.get().getDiskr(mDatAltInd);
			mPicForeAlt = prs.getParamInt(0) - 1;
		}
		
		/**
		 * Switches both the analog and the discrete sensor to the chosen unit.
		 */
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
			// The background is drawn before the state check, so when the value has no state the
			// old thumb is covered and no new thumb is drawn.
			if (forcibly || mDat.Changed || mDatAlt.Changed) {
				CDraw.drawPict(can, mClientRect, mPicBack, 1, 0);
				if (mDat.State == 0) {
					return;
				}
				int Posit = -1;
				// Min 0, max 10, value 3 gives position 3. On a reversed scale (min 10, max 0) the
				// same value gives 10-3=7. Values outside the range leave -1 and no thumb is
				// drawn.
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
					// The bitmap is used only for its size; drawPict draws the picture by number.
					Bitmap bm = CPictList.get().getBitmap(mPicFore);
					if (bm != null) {
						Rect PtrRect = new Rect(mClientRect);
						// View bit 2 lays the track out horizontally; otherwise it runs vertically
						// from the top.
						if ((mView & 2) > 0) {
							float Step;
							// Each position gets an equal cell: 110 px over 0..10 gives Step 10. A
							// 6 px thumb is centred with AddStep round(4/2)=2, so position 3
							// starts at left+30+2.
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
						// The alternate thumb is used while the discrete sensor has a positive
						// state and a positive value.
						if (mDatAlt.State > 0 && mDatAlt.iValue > 0)
							CDraw.drawPict(can, PtrRect, mPicForeAlt, 0, 0);
						else CDraw.drawPict(can, PtrRect, mPicFore, 0, 0);
					}
				}
			}
		}
	}

    /**
     * Five-lamp signal column, one discrete sensor per lamp from top to bottom. Lamp 1 is drawn in
     * two halves; the whole element can be hidden by a visibility sensor.
     */
    private class CDatSemaphore extends CDat {
        private static final int DAT_COUNT = 5; // количество источников сведений

        private CDatHolder.CDatDiskr[] mDat;
        private CDatHolder.CDatDiskr mVisibilityDat;    // датчик, определяющий видимость объекта

        private int mColorFrame;
        /**
         * Lamp centre x, shared by all lamps; mSygPosY holds each lamp's centre y.
         */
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
            Params.getParam();
            mClientRect.left = Params.getParamInt(0);
            mClientRect.top = Params.getParamInt(0);
            mClientRect.right = mClientRect.left + Params.getParamInt(0);
            mClientRect.bottom = mClientRect.top + Params.getParamInt(0);
            mView = Params.getParamInt(0);
            // mView ends up fixed at 3.
            mView = 3;
            mColorBack = Params.getParamInt(0)-1;
            mColorFrame = Params.getParamInt(0)-1;
            // Two fields are skipped.
            Params.getParam();
            Params.getParam();
            mDat = new CDatHolder.CDatDiskr[DAT_COUNT];
            CDatHolder ds = CDatHolder.get();
            // Five sensor numbers follow, in lamp order from top to bottom.
            for (int i = 0; i < DAT_COUNT; i++)
                mDat[i] = ds.getDiskr(Params.getParamInt(0)-1);

            // получим индекс датчика, определяющего видимость объекта
            int DatNo = Params.getParamInt(0)-1;
            // A visibility sensor is used only when its number is at least 1; without one, the
            // column always shows.
            if(DatNo >= 0)
                mVisibilityDat = CDatHolder.get().getDiskr(DatNo);
            else
                mVisibilityDat = null;
        }

        /**
         * Builds the lamp geometry once, on the first drawBack. The colours are fixed platform
         * colours, not palette entries.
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
            // Corner radius is width/6, as for the button.
            mEdgeRadius = WidthY / 6;
            Rect Rct = new Rect(mClientRect);
            decRect(Rct, 2);

            // The inner box is split into five equal slots, and each lamp takes 90% of its slot,
            // centred. A 40x200 element gives a 36x196 box, 39 px slots, 35 px lamps, a horizontal
            // margin of 0, a top offset of 2 and a radius of 17.
            int DatWidth = Rct.height() / DAT_COUNT;
            int DatrSize = DatWidth * 9/10;
            int hMargin = (Rct.width() - DatrSize) >> 1;
            int DatLeft = Rct.left + hMargin;
            int DatRight = DatLeft + DatrSize;
            int DatTop = Rct.top + ((DatWidth - DatrSize) >> 1);

            mSygPosX = Rct.centerX();
            mSygRadius = DatrSize >> 1;

            // DatTop moves down one slot per lamp, so the lamps stack without overlap.
            for (int i = 0; i < DAT_COUNT; i++, DatTop += DatWidth) {
                mSygnalRect[i] = new Rect(DatLeft, DatTop, DatRight, DatTop + DatrSize);
                mSygPosY[i] = mSygnalRect[i].centerY();
            }
            mInitDraw = true;
        }

        @Override
        public void drawBack(Canvas can) {
            if (!mInitDraw) initDraw();

            // When the visibility sensor hides the column, nothing is drawn here, and drawSygnal
            // also skips every lamp.
            mVisible = checkVisible(mVisibilityDat);
            if (mVisible)
            {
                RectF rf = new RectF(mClientRect);
                sBackPaint.setColor(CGraphObj.get().getColor(this.mColorBack));
                sBackPaint.setStyle(Paint.Style.FILL);
                can.drawRoundRect(rf, mEdgeRadius, mEdgeRadius, sBackPaint);
                sLinePaint.setColor(CGraphObj.get().getColor(this.mColorFrame));
                sLinePaint.setStyle(Paint.Style.STROKE);
                sLinePaint.setStrokeWidth(2);
                can.drawRoundRect(rf, mEdgeRadius, mEdgeRadius, sLinePaint);
                sLinePaint.setStrokeWidth(1);
            }
        }

        @Override
        public void draw(Canvas can, boolean repaint) {
            // Each lamp is redrawn on its own, when forced or when its sensor reports a change.
            for (int i=0; i < DAT_COUNT; i++)
            {
                if (repaint || mDat[i].Changed)
                    drawSygnal(can, i);
            }
        }

        /**
         * Lamp 1 is drawn twice through clips: the upper half with the Cur colours and the lower
         * half with the New colours. Set means a red top and yellow bottom; off (grey) and no data
         * (blue) instead split the ring into red over yellow.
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
            // The clip starts one pixel above and left of the lamp box so the 2 px ring is not cut
            // at the top, and it ends at the lamp's centre line.
            NewClip.left--; NewClip.top--;NewClip.bottom = mSygnalRect[index].centerY();
            can.save();
            can.clipRect(NewClip);
            sBackPaint.setColor(CurColorCenter);
            can.drawCircle(mSygPosX,mSygPosY[index], mSygRadius, sBackPaint);
            sLinePaint.setColor(CurColorFrame);
            can.drawCircle(mSygPosX,mSygPosY[index], mSygRadius, sLinePaint);
            NewClip.top = mSygnalRect[index].centerY();
            NewClip.bottom = mSygnalRect[index].bottom;
            // clipRect intersects with the current clip, so the upper clip has to be removed
            // first; otherwise the lower half would shrink to the centre line.
            can.restore();
            can.save();
            can.clipRect(NewClip);
            sBackPaint.setColor(NewColorCenter);
            can.drawCircle(mSygPosX, mSygPosY[index], mSygRadius, sBackPaint);
            sLinePaint.setColor(NewColorFrame);
            can.drawCircle(mSygPosX, mSygPosY[index], mSygRadius, sLinePaint);
            can.restore();
            // The stroke width goes back to 1 for the other users of the shared line paint.
            sLinePaint.setStrokeWidth(1);
        }

        /**
         * Lamps 0, 2, 3 and 4 have fixed colours: red, yellow, green and white. Set means filled
         * in the lamp colour with a palette ring; off means grey with a ring in the lamp colour;
         * no data means blue with a ring in the lamp colour.
         */
        private void drawSygnal(Canvas can, int index) {
            if (!mVisible)  return;
            if (index == 1) {
                drawSygnal2(can, index);
                return;
            }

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
            sLinePaint.setStrokeWidth(1);
        }

    }

    /**
     * Up to four limit marks for one bar. Callers fill index 0 to 3 from LoRed, LoYel, HiYel and
     * HiRed, storing canvas y positions.
     */
    public class CLimitPos {
        private static final int LIMIT_CNT = 4;
        private boolean mUses[] = new boolean[LIMIT_CNT];
        private int mPos[] = new int[LIMIT_CNT];

        CLimitPos(){
            for (int i = 0; i < LIMIT_CNT; i++) mUses[i] = false;
        }

        public void setLimit(int Limit, boolean Uses, int Pos){
            // Indexes outside 0..3 are ignored.
            if ((Limit < 0 ) || (Limit >= LIMIT_CNT)) return;
            mUses[Limit] = Uses;
            mPos[Limit] = Pos;
        }
    }

	/**
	 * Vertical scale with up to two bars, one on the left and one on the right of the tick strip,
	 * each fed by an analog sensor. Optional caption, units, short names, digital values and limit
	 * lines are laid out on the first drawBack.
	 */
	private class CDatScale extends CDat {
		private String mCaption = "", mUnits = "";
		private int mTextSpace, mColor, mColorBack, mColorText, mColorTextBack;
		private int mScaleTextSize, mYStart;
		private int mScMin, mScMax, mScStep;
		private Rect mCaptionRect, mUnitsRect, mScaleRect, mBarRect[], mDigRect[];
		/**
		 * mY1Old holds each bar's last drawn top edge for incremental redraws, mKf is pixels per
		 * scale unit, and mYStart is the y of the zero line or of the bottom.
		 */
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
			
			// The group name is skipped; two sensor numbers follow.
			P1.getParam();
			mDatInd = new int[2];     mDA = new CDatHolder.CDatAnalog[2];
			mDatValue = new CDatHolder.CDatValueAnalog[2];
            // Both sensors are bound to their value slot 0 whether or not their bar is enabled.
            for (int i=0; i < 2; i++){
                mDatInd[i] = P1.getParamInt(0) - 1;
                mDA[i] = CDatHolder.get().getAnalog(mDatInd[i]);
                mDatValue[i] = mDA[i].getDatValue(0);
            }
            // A skipped field comes before the caption.
            P1.getParam();    mCaption = P1.getParam();
            mShortName = new String[2];
            S = P1.getParam();
            CIniParams P2 = new CIniParams(S, ",");
            // The short names are one comma-separated field, such as "T1,T2".
            for (int i=0; i < 2; i++) mShortName[i] = P2.getParam();
			mUnits = P1.getParam();
			mScMin = P1.getParamInt(0);	         mScMax = P1.getParamInt(0);
			mScStep = P1.getParamInt(0);
			mFontSize = CVisualDat.getFontSizeFromString(P1.getParam());
			
			mInitDraw = false;
		}

        /**
         * Rebinds both sensors and their value slot 0 to the chosen unit.
         */
        public void switchDatByUnit(boolean S2){
            for (int i = 0; i < 2; i++){
                if (!S2) mDA[i] = CDatHolder.get().getAnalog(mDatInd[i]);
                else mDA[i] = CDatHolder.get().getAnalog2(mDatInd[i]);
                mDatValue[i] = mDA[i].getDatValue(0);
           }
        }
		
		private void initDraw(){
            Rect Rc;
            int W1 = 0, W2 = 0;

            // Scale labels are three quarters of the value font size: 15 gives round(11.25)=11.
            mScaleTextSize = (int) Math.round(mFontSize * 0.75);

            // --- разбираемся с количеством столбиков ---
            mDatCnt = 0;
            // View bit 4 enables the left bar and bit 8 the right bar.
            if ((mView & 4) > 0) mDatCnt++;
            if ((mView & 8) > 0) mDatCnt++;
            // Width 120 with two bars leaves 120-36=84 spare; the part above 54 is divided by 5,
            // giving 6 extra, so each bar is 24 wide. With width 80 and one bar: 62 spare gives 1
            // extra, so the bar is 19 wide.
            if (mDatCnt > 0) {    // вычисляем ширину столбиков
                W2 = (mClientRect.right - mClientRect.left) - mDatCnt * SC_WIDTH_MIN;
                if (W2 > SC_WIDTH_OUT_MIN) W1 = (W2 - SC_WIDTH_OUT_MIN) / 5;
                W2 = SC_WIDTH_MIN + W1;
            }

            // --- разбираемся с размерами строк по вертикали ---
            int TextCapH = CVisualDat.normToFontSize(TH_CAPT, mScaleTextSize);
            // The caption height scales with the label size and the value-row height with the
            // value font.
            int TextAH = CVisualDat.normToFontSize(TH_AH, mFontSize);
            int TextCHH = TextCapH >> 1;

            // --- определяем размеры области шкалы, области для надписей---
            Rc = new Rect(mClientRect);
            // Bit 1 reserves a border, bit 16 a caption row, and bit 32 or 1024 a units row, each
            // taken from the top in that order.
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
            // mScaleRect is the working rectangle itself, not a copy, so the changes below also
            // apply to Rc.
            mScaleRect = Rc;
            // The bottom gives up the text gap, the value row (bit 64) and the in-bar label row
            // (bit 256). The sides give up room for the bars. Half a caption height is taken off
            // top and bottom so labels centred on the end ticks fit.
            mScaleRect.bottom -= mTextSpace + TH_NEXT;
            if ((mView & 64) > 0) mScaleRect.bottom -= TextAH; // +дигитал подпись и значение
            if ((mView & 256) > 0) mScaleRect.bottom -= TextCapH; // +надпись в столбике
            if ((mView & 4) > 0) mScaleRect.left += mTextSpace + W2;
            if ((mView & 8) > 0) mScaleRect.right -= mTextSpace + W2;
            mScaleRect.top += TextCHH; mScaleRect.bottom -= TextCHH; // соответствующие надписям отступы сверху и снизу

            // --- определяем рамки индикаторов (столбиков) ---
            mBarRect = new Rect[2];
            // The bars sit just outside the tick strip. A single bar always lands in slot 0, so
            // with only bit 8 set, sensor 0 drives the right-hand bar.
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
            // Value boxes run along the bottom of the whole element and are split in half when
            // there are two bars.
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
            // Pixels per unit, or 0 when the range is empty or no bar is enabled. A 200 px strip
            // over 0..100 gives 2.0.
            if ((mScMax > mScMin) && (mDatCnt > 0)) mKf = (double)(mScaleRect.bottom - mScaleRect.top)/W1;

            // Получаем координату начала шкалы
            if ((mView & 512) > 0) { // +начало 0
                // Bit 512 starts bars at the zero line: min -50, max 50, 200 px gives bottom-100,
                // the middle. The result is clamped into the strip; otherwise bars grow from the
                // bottom.
                mYStart = mScaleRect.bottom + (int)Math.round(mScMin * mKf);
                if (mYStart > mScaleRect.bottom) mYStart = mScaleRect.bottom;
                if (mYStart < mScaleRect.top) mYStart =  mScaleRect.top;
            } else mYStart = mScaleRect.bottom;

            // Limit positions are computed once per enabled bar from bits 0..3 of MaskLm, as bar
            // bottom minus (limit-min)*mKf. They do not follow later changes to the limit values.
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
            // Each bar starts as empty: its old top equals its bottom.
            for (int i = 0; i < 2; i++) mY1Old[i] = (mBarRect[i]!= null)? mBarRect[i].bottom : 0;

            mInitDraw = true;
		}

		// Отрисовка фона
		public void drawBack(Canvas can){
			// Lays out on first use, then draws the frame, the caption, the units or short names,
			// and the tick column.
			Rect Rc;
			
			if (!mInitDraw) initDraw();

            // -- определяем рамочку --
            switch (mView & 3){
                case 1: CDraw.drawFrame(can, mClientRect, mColor); break;
                case 2: CDraw.drawSolidRect(can, mClientRect, mColorBack); break;
                case 3: CDraw.drawFrameRect(can, mClientRect, mColor, mColorBack); break;
            }

            // The caption, units and short names all use the scale label size.
            sTextPaint.setColor( CGraphObj.get().getColor(mColorText) );
            sTextPaint.setTextSize(mScaleTextSize);
            sTextPaint.setTextAlign(Paint.Align.CENTER);
            // -- определяем подпись --
            if ((mView & 16) > 0) CDraw.drawTextRect(can, mCaption, mCaptionRect, sTextPaint, sBackPaint, false, true, 0, true);
            // -- определяем другую подпись --
            if ((mView & 32) > 0) CDraw.drawTextRect(can, mUnits, mUnitsRect, sTextPaint, sBackPaint, false, true, 0, true);
            // -- ДОПОЛНЕНИЕ: определяем аналоговые каналы, на которые выведено по одной точке --
            if ((mView & 1024) > 0){
                // cnt moves on only for enabled bars, so with only the right bar enabled,
                // mShortName[0] is shown right-aligned.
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

            // Pixels per half step: step 10 on a 200 px strip over 0..100 gives 10 px. Even ticks
            // are long and labelled; odd ticks are short.
            double FStep = (double)mScStep * (mScaleRect.bottom - mScaleRect.top) / ((mScMax - mScMin) * 2);
            sLinePaint.setColor( CGraphObj.get().getColor(mColor) );
            sTextPaint.setTextAlign(Paint.Align.CENTER);
            Y = mScaleRect.bottom;

            // Label boxes are one caption height tall, centred on each tick.
            int TextCHH = CVisualDat.normToFontSize(TH_CAPT, mScaleTextSize) >> 1;
            Rc = new Rect(mScaleRect);
            int i1 = 0;
            do {
				if (i1 % 2 == 0) {
                    // Ticks go only on the sides where a bar is enabled.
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
            // Only enabled bars are drawn, each when forced or when its sensor reports a change.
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
                        // Value to pixel: bar bottom 300, value 25, min 0, mKf 2 gives 300-50=250.
                        // Values of float sensors use fValue.
                        if (DA.fFloat > 0) Y1 = (int)-Math.round( (DA.fValue - mScMin) * mKf )
                                                    + mBarRect[i].bottom;
                        else Y1 = (int) -Math.round( (DA.iValue - mScMin) *mKf )
                                            + mBarRect[i].bottom;
                        // The top is clamped into the bar, so out-of-range values show as full or
                        // empty.
                        if (Y1 < mBarRect[i].top) Y1 = mBarRect[i].top;
                        else if (Y1 > mBarRect[i].bottom) Y1 = mBarRect[i].bottom;

                        // The fill rectangle is one pixel narrower on each side than the bar
                        // frame.
                        Rect Rc = new Rect(mBarRect[i].left + 1, mBarRect[i].top,
                                            mBarRect[i].right - 1, mBarRect[i].bottom);

                        // Не перерисовка; сравниваем координаты
                        boolean NeedFullBarDraw = false;
                        Rect R1;
                        // A forced pass clears the whole bar and then redraws it in full.
                        if (Repaint) {     // Repaint - малюем целиком весь бар - фон
                            CDraw.drawSolidRect(can, mBarRect[i], mColorTextBack);     //- solid fill
                            NeedFullBarDraw = true;
                        } else{                  // НЕ Repaint - малюем, где нужно
                            //- определяем нужно ли очистку или дорисовку, смотрим где
                            // пересекаются вертикальные координаты дна
                            R1 = new Rect(Rc);
                            // R1 marks the area to clear and R2 the area to add.
                            Rect R2 = new Rect(Rc);
                            boolean NeedClear = false, NeedAddDraw = false;
                            // Otherwise only the difference is painted. With zero at 300 and the
                            // top moving from 250 to 270, both are below zero and the new top is
                            // lower, so 250..270 is cleared. When the top crosses the zero line,
                            // the old side is cleared up to zero and the new side is added from
                            // zero.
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
                            // A full bar runs from the zero line to the top in either order. It is
                            // drawn on forced passes and when the state changed since the last
                            // pass, since the existing fill would have the old state colour.
                            R1 = new Rect(Rc);
							if (Y1 > mYStart){
								R1.bottom = Y1; R1.top = mYStart;
							} else {
								R1.bottom = mYStart; R1.top = Y1;
							}
							
							CDraw.drawSolidRectState(can, R1, 0, DA.State);
						}

                        // Saved for the next incremental comparison.
                        mY1Old[i] = Y1;
                    }
                    // ===========  конец нарисовки столба ===============

                    // ===== Рисуем текст значение =====
                    String tmstr = getTextValueA(DA, DVal, false);
                    // A single value is centred; two values are pushed to the left and right of
                    // their halves.
                    if (mDatCnt == 1) sTextPaint.setTextAlign(Paint.Align.CENTER);
                    else{
                        if (i == 0) sTextPaint.setTextAlign(Paint.Align.LEFT);
                        else sTextPaint.setTextAlign(Paint.Align.RIGHT);
                    }

                    sTextPaint.setColor(CStateColors.get().getColor(0, DA.State));
                    sTextPaint.setTextSize(mFontSize);

                    sBackPaint.setColor(CGraphObj.get().getColor(mColorTextBack));

                    // Value boxes exist only with bit 64 and at least one bar.
                    if (mDigRect[i] != null) CDraw.drawTextRect(can, tmstr, mDigRect[i], sTextPaint, sBackPaint, true, true, mTextSpace, true);

                    // ===== конец рисовки текста
                    //================= рисуем уставки ======================
                    for (int j = 0; j < CLimitPos.LIMIT_CNT; j++){
                        // Limit lines are drawn again after the bar, because bar fills paint over
                        // them.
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

	/**
	 * Two side-by-side bars sharing one scale range, with optional headers, value boxes and a
	 * limiter line. The ticks are rendered once into a bitmap and laid over each redrawn bar; the
	 * limiter line shows the value of an edited parameter while a selector sensor is active.
	 */
	public class CDatScaleInner2WithLimiter extends CDat {
		/**
		 * View bits: 4 header, 8 units, 16 value boxes, 64 start from zero, 128 alternate colour
		 * for the second bar, 256 one scale across both halves, 512 second unit, 1024 header
		 * signal inputs.
		 */
		private static final int VIEW_SCALEINNER_HEADER = 4;
		private static final int VIEW_SCALEINNER_UNIT = 8;
		private static final int VIEW_SCALEINNER_ALTERCOLOR = 128;
		private static final int VIEW_SCALEINNER_SINGLE_SCALE = 256;
		private static final int VIEW_SCALEINNER_SHOW_VALUE = 16;
		private static final int VIEW_SCALEINNER_FROMZERO = 64;
		private static final int VIEW_SCALEINNER_SIGNAL_USE = 1024;
		private static final int VIEW_SCALEINNER_SECOND_UNIT = 512;

		private CDatHolder.CDatAnalog[] mDat;
		private String[] mCaption;
		private String mUnits;
		private int mScMin, mScMax, mScStep;
		private int mFontSize;
		private boolean mFontStyleBold;
		private int mColor, mColorBack, mColorText, mColorTextBack;
		private int mTextSpace;
		private boolean mIsAlterColor;
		private boolean mIsSingleScale;
		private boolean mIsShowValue;
		private boolean mIsSecondUnit;
		/**
		 * Edited parameter whose value places the limiter line.
		 */
		public CEditedDatHolder.CEditedDat mLimitDat;
		/**
		 * Discrete sensor that turns the limiter on through checkVisible and forces a full repaint
		 * when it changes.
		 */
		private CDatHolder.CDatDiskr mSelectorDat;

		private boolean mIsSignalUse;
		private CDatHolder.CDatDiskr[] mSignalDat;

		private Rect[] mCaptionRect;
		private Rect[] mDigRect;
		private Rect mUnitsRect;
		private Rect[] mScaleRect;
		/**
		 * Ticks and limit marks, built once and kept across later layouts.
		 */
		private Bitmap mScaleBmp = null;
		private CDatHolder.CDatValueAnalog[] mDatValue;

		private boolean mInitDraw = false;
		private int mScaleTextSize;
		private double mKf;
		private int mScaleWidth, mSingleScaleWidth, mScaleHeight;
		private int mMiddleX;
		private int mYStart;
		private int[] mY1Old;

		private CLimitPos FLimitPos;

		public CDatScaleInner2WithLimiter(String sPar) {
			super();
			CIniParams params = new CIniParams(sPar, ";");
			params.getParam();
			mClientRect.left = params.getParamInt(0);
			mClientRect.top = params.getParamInt(0);
			mClientRect.right = mClientRect.left + params.getParamInt(0);
			mClientRect.bottom = mClientRect.top + params.getParamInt(0);
			mView = params.getParamInt(0);
			// The unit set is chosen here, once. This class does not override switchDatByUnit, so
			// later switching calls leave it unchanged.
			mIsSecondUnit = (mView & VIEW_SCALEINNER_SECOND_UNIT) > 0;
			mColor = params.getParamInt(0) - 1;
			mColorBack = params.getParamInt(0) - 1;
			mColorText = params.getParamInt(0) - 1;
			mColorTextBack = params.getParamInt(0) - 1;
			mTextSpace = params.getParamInt(0);

			params.getParam();
			mDat = new CDatHolder.CDatAnalog[2];
			mDatValue = new CDatHolder.CDatValueAnalog[2];
			for (int i = 0; i < 2; i++) {
				int datInd = params.getParamInt(0) - 1;
				if (!mIsSecondUnit) {
					mDat[i] = CDatHolder.get().getAnalog(datInd);
				} else {
					mDat[i] = CDatHolder.get().getAnalog2(datInd);
				}
				mDatValue[i] = mDat[i].getDatValue(0);
			}
			mCaption = new String[2];
			for (int i = 0; i < 2; i++) {
				mCaption[i] = params.getParam();
			}
			mUnits = params.getParam();
			mScMin = params.getParamInt(0);
			mScMax = params.getParamInt(0);
			mScStep = params.getParamInt(0);
			String sFontSize = params.getParam();
			mFontSize = getFontSizeFromString(sFontSize);
			int FontStyle = params.getParamInt(0);
			mFontStyleBold = (FontStyle & FONT_STYLE_MASK_BOLD) != 0;
			mLimitDat = CEditedDatHolder.get().getDat(params.getParamInt(0) - 1);
			// Sensor numbers in the layout start at 1 and are converted to indexes here.
			mSelectorDat = CDatHolder.get().getDiskr(params.getParamInt(0) - 1);

			mIsSignalUse = (mView & VIEW_SCALEINNER_SIGNAL_USE) > 0;
			mSignalDat = new CDatHolder.CDatDiskr[2];
			for (int i = 0; i < 2; i++) {
				int datInd = params.getParamInt(0) - 1;
				if (!mIsSecondUnit) {
					mSignalDat[i] = CDatHolder.get().getDiskr(datInd);
				} else {
					mSignalDat[i] = CDatHolder.get().getDiskr2(datInd);
				}
			}

			mScaleBmp = null;
			mInitDraw = false;
		}

		/**
		 * Lays out captions, value boxes and the two scale halves, then builds the scale bitmap if
		 * it does not exist yet.
		 */
		private void initDraw() {
			mIsAlterColor = (mView & VIEW_SCALEINNER_ALTERCOLOR) > 0;
			mIsSingleScale = (mView & VIEW_SCALEINNER_SINGLE_SCALE) > 0;
			mIsShowValue = (mView & VIEW_SCALEINNER_SHOW_VALUE) > 0;
			mScaleTextSize = (int) Math.round(mFontSize * 0.75);

			Rect Rc = new Rect(mClientRect);
			// frame bit: leave room for the border
			if ((mView & 1) > 0) {
				decRect(Rc);
			}
			// The halves are split at the middle of the full element rectangle, not of the inset
			// one.
			mMiddleX = (mClientRect.right + mClientRect.left) >> 1;

			if ((mView & VIEW_SCALEINNER_HEADER) >0) {
				mCaptionRect = new Rect[2];
				mCaptionRect[0] = new Rect(Rc);
				mCaptionRect[0].top += mTextSpace;
				// The caption row is split at the middle with a one-pixel gap on each side.
				mCaptionRect[0].bottom = mCaptionRect[0].top + normToFontSize(TH_CAPT, mScaleTextSize);
				Rc.top = mCaptionRect[0].bottom;
				mCaptionRect[1] = new Rect(mCaptionRect[0]);
				mCaptionRect[0].right = mMiddleX - 1;
				mCaptionRect[1].left = mMiddleX + 1;
			}

			if ((mView & VIEW_SCALEINNER_UNIT) >0) {
				mUnitsRect = new Rect(Rc);
				// The units row uses the unscaled TH_CAPT height.
				mUnitsRect.bottom = mUnitsRect.top + TH_CAPT;
				Rc.top = mUnitsRect.bottom;
			}


			mScaleRect = new Rect[2];
			mScaleRect[0] = new Rect(Rc);
			mScaleRect[0].bottom -= mTextSpace + TH_NEXT;
			if (mIsShowValue) {
				// The value row grows with the font: size 15 gives 17+6=23 px.
				int lHeight = TH_AH;

				if (mFontSize> 0) lHeight += mFontSize - 9;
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


			// Each half is inset by the text gap from the middle and from its outer edge.
			mScaleRect[1] = new Rect(mScaleRect[0]);
			mScaleRect[0].left += mTextSpace;
			mScaleRect[0].right = mMiddleX - mTextSpace;
			mScaleRect[1].left = mMiddleX + mTextSpace;
			mScaleRect[1].right -= mTextSpace;

			mScaleWidth = mScaleRect[0].right - mScaleRect[0].left;
			// The single-scale width spans from the left half's left edge to the right half's
			// right edge, gap included.
			mSingleScaleWidth = mScaleRect[1].right - mScaleRect[0].left;
			mScaleHeight = mScaleRect[0].bottom - mScaleRect[0].top;
			// Kept at least 1 so the bitmaps always get a positive size.
			if (mScaleWidth <= 0) mScaleWidth = 1;
			if (mScaleHeight <= 0) mScaleHeight = 1;
			mKf = 0;
			if (mScMax > mScMin) {
				// TEXT_H3 of the height is kept for label margins: 212 px over 0..100 gives 2.0 px
				// per unit.
				mKf = (double) (mScaleHeight - TEXT_H3) / (mScMax - mScMin);
			}

			// bars grow from the zero line instead of the scale bottom
			if ((mView & VIEW_SCALEINNER_FROMZERO) > 0) {
				// Min -50, mKf 2, height 212 gives -100+212-6=106, the zero line. The result is
				// clamped into 0..height.
				mYStart = (int) (Math.round(mScMin * mKf) + mScaleHeight - TEXT_H2);
				if (mYStart > mScaleHeight) mYStart = mScaleHeight;
				if (mYStart < 0) mYStart = 0;
			} else mYStart = mScaleHeight;


			if (mScaleBmp == null) {
				int scaleWidth = (mIsSingleScale) ? mSingleScaleWidth : mScaleWidth;
				// The bitmap is as wide as one half, or as both halves in single-scale mode.
				mScaleBmp = Bitmap.createBitmap(scaleWidth, mScaleHeight, Bitmap.Config.ARGB_8888);
				Canvas scaleCan = new Canvas(mScaleBmp);
				drawScale(scaleCan);
			}

			mY1Old = new int[2];
			mInitDraw = true;
		}

		/**
		 * A set signal input turns its header teal with white text; otherwise the palette colours
		 * are used.
		 */
		public void drawHeaders(Canvas can) {
			sTextPaint.setColor(CGraphObj.get().getColor(mColor));
			sTextPaint.setTextAlign(Paint.Align.CENTER);
			sTextPaint.setTextSize(mScaleTextSize);
			if ((mView & VIEW_SCALEINNER_HEADER) > 0) {
				for (int i = 0; i < 2; i++) {
					if (mIsSignalUse && mSignalDat[i].isSet()) {

						sBackPaint.setColor(COLOR_SYGNAL);
						sTextPaint.setColor(COLOR_SYGNAL_TEXT);
					} else {
						sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
						sTextPaint.setColor(CGraphObj.get().getColor(mColor));
					}
					CDraw.drawTextRect(can, mCaption[i], mCaptionRect[i], sTextPaint, sBackPaint, true, true, 0, true);
				}
			}
		}

		public void drawBack(Canvas can) {
			if (!mInitDraw) initDraw();
			// Only the low two view bits matter for the frame and fill here.
			drawGeneralBack(can, mView, mClientRect, mColor, mColorBack);
			// In two-scale mode a vertical divider is drawn at the middle. In single-scale mode
			// the gap between the halves is filled with the text background instead.
			if (!mIsSingleScale) {
				sLinePaint.setColor(CGraphObj.get().getColor(mColor));
				can.drawLine(mMiddleX, mClientRect.top, mMiddleX, mClientRect.bottom, sLinePaint);
			} else {
				Rect R = new Rect(mScaleRect[0].right, mScaleRect[0].top, mScaleRect[1].left, mScaleRect[0].bottom);
				CDraw.drawSolidRect(can, R, mColorTextBack);
			}

			drawHeaders(can);
			if ((mView & VIEW_SCALEINNER_UNIT) > 0) {
			}
		}

		/**
		 * Reports a change only when signal inputs are enabled.
		 */
		public boolean isSignalChanged() {
			return (mIsSignalUse && (mSignalDat[0].Changed || mSignalDat[1].Changed));
		}

		public void draw(Canvas can, boolean repaint) {
			// Redraws when forced or when either value, the selector or a signal changes. A
			// selector change counts as a forced pass so both bars are fully redrawn.
			if (repaint || mDat[0].Changed || mDat[1].Changed || mSelectorDat.Changed || isSignalChanged()) {
				if (isSignalChanged() && !repaint) drawHeaders(can);
				if (mSelectorDat.Changed) repaint = true;

				Rect R1, R2;
				// One scratch bitmap per pass, shared by both bars. Each bar is fully repainted
				// into it before it is copied to the canvas.
				Bitmap memBmp = Bitmap.createBitmap(mScaleWidth, mScaleHeight, Bitmap.Config.ARGB_8888);
				Canvas memCan = new Canvas(memBmp);
				int Y1;
				String tmstr;

				for (int i = 0; i < 2; i++) {
					boolean stateChanged = (mDat[i].State != mDat[i].StateOld);

					if (mIsShowValue) {
						tmstr = getTextValueA(mDat[i], mDatValue[i], false);

						sTextPaint.setTextAlign(Paint.Align.CENTER);
						sBackPaint.setColor(CGraphObj.get().getColor(mColorTextBack));
						sTextPaint.setColor(CStateColors.get().getColor(0, mDat[i].State));
						sTextPaint.setTextSize(mFontSize);
						CDraw.drawTextRect(can, tmstr, mDigRect[i], sTextPaint, sBackPaint, true, true, 0,
								true);
					}

					if (mDat[i].fFloat > 0) {
						// Bar tops are in bitmap coordinates: height 212, value 50, min 0, mKf 2
						// gives 212-6-100=106. The result is clamped into 0..height.
						Y1 = (int) Math.round((mDat[i].fValue - mScMin) * mKf);
					} else Y1 = (int) Math.round((mDat[i].iValue - mScMin) * mKf);

					Y1 = mScaleHeight - TEXT_H2 - Y1;

					if (Y1 > mScaleHeight) Y1 = mScaleHeight;
					else if (Y1 < 0) Y1 = 0;

					// A bar is redrawn only when its top moved, the pass is forced, or its state
					// changed.
					if (Y1 != mY1Old[i] || repaint || stateChanged) {
						R1 = new Rect(1, Y1, mScaleWidth - 1, mYStart);
						// Below the zero line the bar runs downward from mYStart to the top.
						if (Y1 > mYStart) {
							R1.top = mYStart;
							R1.bottom = Y1;
						}
						R2 = new Rect(0, 0, mScaleWidth, mScaleHeight);
						CDraw.drawSolidRect(memCan, R2, mColorTextBack);
						// State 1 fills green, or brown for the second bar when alternate colour
						// is on. Other states use the state colour routine.
						if (mDat[i].State != 1) CDraw.drawSolidRectState(memCan, R1, 0,
								mDat[i].State);
						else {
							sBackPaint.setStyle(Paint.Style.FILL);
							if (i == 0 || !mIsAlterColor) sBackPaint.setColor(COLOR_SCALE1);
							else sBackPaint.setColor(COLOR_SCALE2);
							memCan.drawRect(R1, sBackPaint);
						}

						can.drawBitmap(memBmp, mScaleRect[i].left, mScaleRect[i].top, null);
						// In two-scale mode the scale bitmap goes over each redrawn bar. In
						// single-scale mode it goes on once after both bars, since it spans both
						// halves.
						if (!mIsSingleScale)
							can.drawBitmap(mScaleBmp, mScaleRect[i].left, mScaleRect[i].top, null);
						mY1Old[i] = Y1;
					}
				}
				if (mIsSingleScale)
					can.drawBitmap(mScaleBmp, mScaleRect[0].left, mScaleRect[0].top, null);

				// The limiter is drawn last, over the bars and the scale.
				if (isLimiterActive()) {
					drawLimiter(can);
				}
			}
		}

		/**
		 * Draws into the scale bitmap's own coordinates. Limit marks of both sensors use the same
		 * value-to-pixel formula as the bars.
		 */
		private void drawScale(Canvas can) {
			int Value;
			int y = 0;
			final int sz = 8, sz1 = sz >> 1;
			sTextPaint.setColor(CGraphObj.get().getColor(mColorText));

			sTextPaint.setTextAlign(Paint.Align.CENTER);
			sTextPaint.setTextSize(mScaleTextSize);
			// limit marks of both values
			for (int i = 0; i < 2; i++) {
				// Bits 0..3 of MaskLm select LoRed, LoYel, HiYel and HiRed.
				for (int j = 0; j < 4; j++) {
					if ((mDat[i].MaskLm & (1 << j)) > 0) {
						float Value1 = 0;
						switch (j) {
							case 0:
								Value1 = mDat[i].LoRed;
								break;
							case 1:
								Value1 = mDat[i].LoYel;
								break;
							case 2:
								Value1 = mDat[i].HiYel;
								break;
							case 3:
								Value1 = mDat[i].HiRed;
								break;
						}
						int LimPos = mScaleHeight - TEXT_H2 - (int) Math.round((Value1 - mScMin) * mKf);
						sLinePaint.setColor(getLimitColor(j));
						can.drawLine(0, LimPos, mScaleWidth, LimPos, sLinePaint);
					}
				}
			}

			// ticks: long ones with labels, short ones between
			sLinePaint.setColor(CGraphObj.get().getColor(mColorText));
			// Pixels per half step use the same height minus TEXT_H3 as mKf: step 10 at 2 px per
			// unit gives 10 px.
			double FStep = ((double) mScStep * (mScaleRect[0].bottom - mScaleRect[0].top - TEXT_H3)) / ((mScMax - mScMin) * 2);
			Value = mScMin;
			int scaleWidth = (mIsSingleScale) ? mSingleScaleWidth : mScaleWidth;
			y = mScaleHeight - TEXT_H2;
			Rect lRect = new Rect(0, 0, scaleWidth, mScaleHeight);
			for (int i = 0; ; i++) {
				if (i % 2 == 0) {
					// Long ticks are 8 px and short ticks 4 px, on both edges of the bitmap.
					can.drawLine(0, y, sz, y, sLinePaint);
					can.drawLine(scaleWidth, y, scaleWidth - sz, y, sLinePaint);
					String str = Integer.toString(Value);
					CDraw.drawTextRect(can, str, lRect, sTextPaint, null, false, true, y - TEXT_H2, false);
					Value += mScStep;
				} else {
					can.drawLine(0, y, sz1, y, sLinePaint);
					can.drawLine(scaleWidth, y, scaleWidth - sz1, y, sLinePaint);
				}
				y = (int) (mScaleHeight - TEXT_H2 - Math.round(((i + 1) * FStep)));
				// The loop stops once the next tick would be above the bitmap, or when the step is
				// not a positive finite number (for example with a zero step or an empty range).
				if (y < 0 || !(FStep > 0) || Double.isInfinite(FStep)) break;
			}
		}

		/**
		 * Draws an orange line across the whole element at the limiter value, measured from
		 * mYStart, with a 16 px inward-pointing triangle at each edge. Top 50, mYStart 212, value
		 * 40, mKf 2 gives y=50+212-80=182.
		 */
		private void drawLimiter(Canvas can) {
			Point[] pt;
			int LimPosY, LimValue;
			final int LimiterColor = 0xfffbad1e;
			final int tSz = 16;
			LimValue = mLimitDat.getValue();
			LimPosY = mScaleRect[0].top + mYStart - (int) Math.round((LimValue - mScMin) * mKf);
			sLinePaint.setColor(LimiterColor);
			can.drawLine(mClientRect.left, LimPosY, mClientRect.right, LimPosY, sLinePaint);

			// left arrow
			pt = new Point[3];
			// Left triangle: base 16 px tall on the left edge, point 16 px inward. The right
			// triangle reuses the same y values.
			for (int i = 0; i < 3; i++)
				pt[i] = new Point();
			pt[0].x = mClientRect.left;
			pt[0].y = LimPosY - 8;
			pt[1].x = pt[0].x + tSz;
			pt[1].y = LimPosY;
			pt[2].x = pt[0].x;
			pt[2].y = LimPosY + 8;
			CDraw.drawFillTriangle(can, LimiterColor, pt[0], pt[1], pt[2]);

			// right arrow
			pt[0].x = mClientRect.right;
			pt[1].x = pt[0].x - tSz;
			pt[2].x = pt[0].x;
			CDraw.drawFillTriangle(can, LimiterColor, pt[0], pt[1], pt[2]);
		}

		/**
		 * Active while the selector passes checkVisible: positive value, and a state other than 0
		 * or 5.
		 */
		public boolean isLimiterActive() {
			return checkVisible(mSelectorDat);
		}
	}

	/**
	 * Single vertical bar in a box with its tick scale drawn inside, plus an optional caption and
	 * value box. The bar and the scale are composed in a scratch bitmap and copied over in one
	 * piece.
	 */
	private class CDatScaleInner extends CDat
	{
        private final static int VIEW_SCALEINNER_HEADER = 0x4;
 		private final static int VIEW_SCALEINNER_UNIT = 0x8;
		private final static int VIEW_SCALEINNER_SHOW_VALUE = 16;
        private final static int VIEW_SCALEINNER_FROMZERO = 64;
        private final static int VIEW_SCALEINNER_ALTERCOLOR = 0x80;
		private CDatHolder.CDatAnalog mDA;
		private boolean mInitDraw;
		private String mCaption;
		private String mUnits;
		private int mScMin;
		private int mScMax;
		private int mScStep;
		private int mY1Old;
		private double mKf;

		private int mColor;
		private int mColorBack;
		private int mColorText;
		private int mColorTextBack;
		private int mTextSpace;

		private CDatHolder.CDatValueAnalog mDatValue;

		private int mScaleWidth;
		private int mScaleHeight;
		private Bitmap mScaleBmp;

		private Rect mCaptionRect;
		private Rect mUnitsRect;
		private Rect mDigRect;
		private Rect mScaleRect;

		private int mFontSize;
		private int mScaleTextSize;

		private boolean mFontStyleBold;

		private int mYStart;
		private boolean mIsAlterColor;

		private CLimitPos FLimitPos;

		public CDatScaleInner(String sPar)
		{
	    CIniParams params = new CIniParams(sPar, ";");
          params.getParam(); /* DatName,*/
          mClientRect.left=params.getParamInt(0); /* rcX,*/ 
          mClientRect.top=params.getParamInt(0); /* rcY,*/
          mClientRect.right= mClientRect.left + params.getParamInt(0); /* width,*/ 
 		  mClientRect.bottom=mClientRect.top + params.getParamInt(0); /* height,*/
		  mView=params.getParamInt(0);/* View,*/
	 	   mColor=params.getParamInt(0)-1; /* ColorFrame,*/

		   mColorBack=params.getParamInt(0)-1; /* ColorBack,*/
		   mColorText=params.getParamInt(0)-1; /* ColorText,*/
		   mColorTextBack=params.getParamInt(0)-1; /* ColorTextBack,*/
		   mTextSpace=params.getParamInt(0); /* TextSpace,*/
		   params.getParam(); /* GroupName,*/
		   mDA=CDatHolder.get().getAnalog(params.getParamInt(0)-1); /* DatNo,*/
		   mDatValue=mDA.getDatValue(0);
		   mCaption=params.getParam(); /* Caption,*/
		   mUnits=params.getParam(); /* Units,*/
		   mScMin=params.getParamInt(0); /* ScMin,*/
		   mScMax=params.getParamInt(0); /* ScMax,*/
		   mScStep=params.getParamInt(0); /* ScStep,*/
		   mFontSize=getFontSizeFromString(params.getParam()); /* FontSize24,*/
		   int FontStyle=params.getParamInt(0); /* FontStyle,*/
		   mFontStyleBold=(FontStyle&FONT_STYLE_MASK_BOLD)!=0; /* StyleBold,*/
           // Alternate colour is fixed here from view bit 0x80.
           mIsAlterColor=(mView&VIEW_SCALEINNER_ALTERCOLOR)>0;
		   mScaleBmp=null;
		   mInitDraw=false;
		}

		private void initDraw()
		{
			// Labels are three quarters of the value font size.
			mScaleTextSize= (int)Math.round(mFontSize*0.75);
			Rect Rc = new Rect(mClientRect);
			// ищем Rect для шкалы и ламп
			// bit 1 of the view: frame
			if ((mView&1)>0) decRect (Rc);
			// Caption (0x4) and units (0x8) rows are taken from the top in that order.
			if ((mView&VIEW_SCALEINNER_HEADER)>0)
			 {  mCaptionRect = new Rect(Rc);
			    mCaptionRect.top +=mTextSpace;
			    mCaptionRect.bottom =mCaptionRect.top+normToFontSize(TH_CAPT, mScaleTextSize);
			    Rc.top =mCaptionRect.bottom;
			 } 
			 if ((mView&VIEW_SCALEINNER_UNIT)>0)
			 {mUnitsRect = new Rect(Rc);
			  mUnitsRect.bottom =mUnitsRect.top + TH_CAPT;
			  Rc.top=mUnitsRect.bottom;
			 }

			 mScaleRect= new Rect(Rc);
			 mScaleRect.bottom -= (mTextSpace + TH_NEXT);
			 mScaleRect.left += mTextSpace;
			 mScaleRect.right -= mTextSpace;
			 if ((mView&VIEW_SCALEINNER_SHOW_VALUE)>0) {
			   int lHeight = TH_AH;                                                    
			   // The value row grows with the font: size 15 gives 23 px.
			   if (mFontSize > 0) lHeight += mFontSize-9 ; 

			   mScaleRect.bottom -=lHeight;
			   mDigRect= new Rect(mClientRect);
			   mDigRect.bottom -= mTextSpace;
			   mDigRect.left+= mTextSpace;
			   mDigRect.right-= mTextSpace;
			   mDigRect.top = mDigRect.bottom - lHeight;
			}
			// Подготовка шкалы
			 mScaleWidth = mScaleRect.right - mScaleRect.left;
			 // mKf leaves 12 px for label margins: 112 px over 0..50 gives 2.0.
			 mScaleHeight = mScaleRect.bottom - mScaleRect.top;
			 mKf = 0;
			 if (mScMax > mScMin) mKf= (double)(mScaleHeight - TEXT_H3)/(mScMax - mScMin);

			 // Zero-line start: min -20, mKf 2, height 112 gives -40+112-6=66, clamped into
			 // 0..height.
			 if ((mView&VIEW_SCALEINNER_FROMZERO)>0)
			   {
				mYStart= (int) (Math.round(mScMin * mKf)+ mScaleHeight-TEXT_H3/2);
				if (mYStart > mScaleHeight) mYStart = mScaleHeight;
				if (mYStart < 0 ) mYStart = 0;
			  }
			  else mYStart = mScaleHeight;
			  // The scale is drawn into this bitmap once; draw also redraws the scale straight
			  // onto each scratch bitmap.
			  if (mScaleBmp == null)
			  {mScaleBmp = Bitmap.createBitmap(mScaleWidth, mScaleHeight,Bitmap.Config.ARGB_8888);
			   Canvas scaleCan = new Canvas(mScaleBmp);
			   drawScale(scaleCan);
			 }
		    mInitDraw = true;
		}

		@Override
		public void drawBack(Canvas can)
		{ if (!mInitDraw) initDraw();
		  // Fills or frames the box, then draws the caption with the scale label size.
		  CVisualDat.drawGeneralBack(can, mView, mClientRect, mColor, mColorBack);
		  sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
		  sTextPaint.setColor(CGraphObj.get().getColor(mColor));
  		  if ((mView&VIEW_SCALEINNER_HEADER)>0)
		  {
		    sTextPaint.setTextAlign(Paint.Align.CENTER);
		    sTextPaint.setTextSize(mScaleTextSize);
		    CDraw.drawTextRect(can, mCaption, mCaptionRect, sTextPaint,sBackPaint,true,true,0,true);
		  }
  	      if ((mView&VIEW_SCALEINNER_UNIT)>0)
		  {
		  }
		}

		@Override
		public void draw(Canvas can, boolean repaint)
		{ if ((!repaint)&&(!mDA.Changed)) return;
		  // The value text is redrawn on every pass that gets this far; the bar only when its top
		  // moved, its state changed, or the pass is forced.
		  boolean stateChanged=mDA.State!=mDA.StateOld;
		  String tmstr=getTextValueA(mDA, mDatValue, false);
		  sTextPaint.setTextAlign(Paint.Align.CENTER);
		  sBackPaint.setColor(CGraphObj.get().getColor(mColorTextBack));
		  sTextPaint.setColor(CStateColors.get().getColor(0, mDA.State));
		  sTextPaint.setTextSize(mFontSize);
		  if (mDigRect != null) CDraw.drawTextRect(can, tmstr, mDigRect,sTextPaint,sBackPaint,true,true,0,true);
          int Y1; 		  
		  if (mDA.fFloat>0)
		    Y1 = (int) (Math.round((mDA.fValue - mScMin) * mKf));
		  else 
		    Y1 = (int) (Math.round((mDA.iValue - mScMin) * mKf));
		  // Bitmap coordinates: height 112, value 30, min 0, mKf 2 gives 112-6-60=46, then clamped
		  // into 0..height.
		  Y1 = mScaleHeight - TEXT_H3 / 2 - Y1;
		  if (Y1 > mScaleHeight) Y1 = mScaleHeight;
		  else if (Y1 < 0) Y1 = 0;
		   
		  if ((Y1 != mY1Old)|| repaint || stateChanged){

	    // A fresh scratch bitmap gets the background, the bar and then the scale on top, and is
	    // copied to the scale rectangle.
	    Bitmap memBmp = Bitmap.createBitmap(mScaleWidth, mScaleHeight, Bitmap.Config.ARGB_8888);
	                           
	    Canvas memCan = new Canvas(memBmp);		  

		Rect R1 = new Rect(1, Y1, mScaleWidth- 1, mYStart);
		  if (Y1 > mYStart)
		  {
		    R1.top = mYStart;
		    R1.bottom = Y1;
		  }
		  Rect R2 = new Rect(0, 0, mScaleWidth, mScaleHeight);
		  CDraw.drawSolidRect(memCan, R2,mColorTextBack);

		  if (mDA.State != 1)
			CDraw.drawSolidRectState(memCan, R1, 0,mDA.State);
		 else
		 { 
		   sBackPaint.setStyle(Paint.Style.FILL);
		   if (!mIsAlterColor) sBackPaint.setColor(COLOR_SCALE1);
			else sBackPaint.setColor(COLOR_SCALE2);		     
		  memCan.drawRect(R1, sBackPaint);
		  }
		  drawScale(memCan);
		  can.drawBitmap(memBmp, mScaleRect.left, mScaleRect.top, null);
          mY1Old=Y1;
		  
		  }
		}

		/**
		 * Limit marks and the lowest tick sit 2*TH_NEXT = 6 px above the bottom, the same baseline
		 * as the bar.
		 */
		private void drawScale(Canvas can)
		{  float Value=0;
		   int LimPos=0;		   
		   sTextPaint.setColor(CGraphObj.get().getColor(mColorText));
		   sTextPaint.setTextAlign(Paint.Align.CENTER);
		   sTextPaint.setTextSize(mScaleTextSize);
		   
		   for (int j=0; j<4; j++)
		   {
		    if ((mDA.MaskLm&(1<<j))>0)	   { 
		      switch (j) {
		        case 0: Value = mDA.LoRed; break;
		        case 1: Value = mDA.LoYel; break;
		        case 2: Value = mDA.HiYel; break;
		        case 3: Value = mDA.HiRed; break;
		      }
		      LimPos = mScaleHeight - TH_NEXT* 2 - (int) Math.round((Value - mScMin) * mKf);
		      sLinePaint.setColor(CVisualDat.getLimitColor(j));
		      can.drawLine(0, LimPos, mScaleWidth, LimPos, sLinePaint);
		    }
         }
        sLinePaint.setColor(CGraphObj.get().getColor(mColorText));
		// The constant 12 equals TEXT_H3, so tick spacing matches mKf.
		double FStep = (double)mScStep * (mScaleRect.bottom - mScaleRect.top - 12) / ((mScMax - mScMin) * 2);
	 	int Value2 = mScMin;
		int y = mScaleHeight-TH_NEXT*2;
		String str1;
        Rect lRect=new Rect(0,0,mScaleWidth,mScaleHeight);
        int tick=0;
        do 
        {
  		 if (tick % 2==0)
		  {
              can.drawLine(0, y, 8, y, sLinePaint);
              can.drawLine(mScaleWidth, y, mScaleWidth -8, y, sLinePaint);
	  		 str1=Integer.toString(Value2);
	  		 CDraw.drawTextRect(can, str1, lRect,sTextPaint,null,false,true,y-TEXT_H2,false);
	  		 Value2 = Value2 + mScStep;
	  	   }
		  else {
              can.drawLine(0, y, 4, y, sLinePaint);
              can.drawLine(mScaleWidth, y, mScaleWidth-4, y, sLinePaint);
			 }
            tick+=1;	  
            y = (int) (mScaleHeight - TH_NEXT*2 - Math.round(tick * FStep));
         } 
        while (FStep > 0 && !Double.isInfinite(FStep) && y >= 0);
	  }	
	}

	/**
	 * Table of discrete sensors, each row a square lamp and a label. Frame, caption and labels are
	 * rendered once into a bitmap; draw fills only the squares.
	 */
	private class CDatDiskrTable extends CDat
	{
	    /**
	     * Reference lamp size for font size 12.5.
	     */
	    private static final int SQUARE_SIZE = 16;

		private ArrayList<CDatHolder.CDatValueDiskr> mDatValue;
		private ArrayList<String> mLabels;

		private Bitmap mBackBmp;
	    private ArrayList<Rect> mRectDatSquare;
	    private ArrayList<Rect> mRectDatText;
		private Rect mRectText;

		private int[] mPic;

		private int mColCnt;

		private int mColorFrame;
		private int mColorBack;
		private int mTextSpace;
		private int mDiGroup;
		private int mFontSize;
		private int mFontHeaderSize;

		private String mText;
		private int mDatNo;
		private int mDatCount;

		private boolean mInitDraw;
		private boolean mInitDat;


		/**
		 * Group the sensors come from, or null in range mode.
		 */
		private CDatHolder.CDatGroup<CDatHolder.CDatDiskr> mGroup;

		public CDatDiskrTable(String sPar)
		{  mPic = new int[4];
	       CIniParams params = new CIniParams(sPar, ";");
               params.getParam(); /* DatName,*/
               mClientRect.left=params.getParamInt(0); /* rcX,*/ 
               mClientRect.top=params.getParamInt(0); /* rcY,*/
               mClientRect.right= mClientRect.left + params.getParamInt(0); /* width,*/ 
 		       mClientRect.bottom=mClientRect.top + params.getParamInt(0); /* height,*/
		       mColorFrame=params.getParamInt(0)-1;  /* ColorFrame*/
		       mColorBack = params.getParamInt(0)-1; /* ColorBack,*/
			   mView = params.getParamInt(0); /* View,*/
			   mTextSpace = params.getParamInt(0); /* TextSpace */
 			   params.getParam(); /* GroupName */
			   mDiGroup = params.getParamInt(0); /* Группа */                   
			   mText = params.getParam(); /* Caption,*/
			   mDatNo = params.getParamInt(0); /* Index,*/
			   mDatCount = params.getParamInt(0); /* Count,*/
			   // The row count field is read with 1 as its default argument.
			   mColCnt = params.getParamInt(1); /* RawCount,*/
			   for (int i = 0; i<4; i++) mPic[i] = params.getParamInt(0); /* Pic1,...,Pic4,*/
			   mFontSize = getFontSizeFromString(params.getParam()); /* FontSize24,*/
			   mFontHeaderSize= getFontSizeFromString(params.getParam());
			   mInitDraw = false;
			   mInitDat = false;
			   mGroup = null;
		}

		/**
		 * Each row takes the sensor's value slot 0 and its short name as label.
		 */
		private void addDat(CDatHolder.CDatDiskr dat)
		{
			mDatValue.add(dat.getDatValue(0));
			mLabels.add(dat.ShortName);
		}

		/**
		 * Group mode: a 1-based group number, where a count of 0 or more than the group holds
		 * means the whole group, and a missing group gives no rows. Range mode: a 1-based start,
		 * cut to the end; 100 sensors, start 98, count 5 gives indexes 97..99.
		 */
		private void initDat()
		{
		   mDatValue = new ArrayList();
		   mLabels = new ArrayList();
	       CDatHolder DatHolder = CDatHolder.get();
	       if (mDiGroup > 0) {
		    // The group number is decreased in place, which is why mInitDat must keep this from
		    // running twice.
		    mDiGroup--;
		    mGroup = DatHolder.mGroupListDiskr.GetGroup(mDiGroup);
			if (mGroup != null) {
				if ((mDatCount == 0) || (mDatCount > mGroup.GetLength()))
		    	mDatCount = mGroup.GetLength();
			  for (int i = 0; i<mDatCount; i++) addDat(mGroup.GetDat(i));
			                     }
			else mDatCount = 0;
			                         }
	       else 
		   { if ((mDatNo == 0) || (mDatNo > DatHolder.getDiskrCount())) { mDatCount = 0;return;}
		 	 else { 
		 		 // A start of 0 or past the end returns before mInitDat is set, so those lines run
		 		 // again with the same result on every drawBack.
		 		 mDatNo--;
		 		 if (mDatNo+mDatCount > DatHolder.getDiskrCount() )
		 		mDatCount =DatHolder.getDiskrCount()-mDatNo;
		 		for (int i = 0; i < mDatCount; i++) addDat(DatHolder.getDiskr(mDatNo+i));
                 }
		   }
		 mInitDat = true;
		}

		private void initDraw()
		{
	      int RawHeight;
	      Rect Rc, Rc1, RcSquare, RcText;
		    mRectDatSquare=new ArrayList();
		    mRectDatText=new ArrayList();
		    int captionHeight;
	      // The static parts go into a bitmap in local coordinates, one pixel inside its size so
	      // the frame fits.
	      mBackBmp = Bitmap.createBitmap(mClientRect.width(), mClientRect.height(), Bitmap.Config.ARGB_8888);
	      Canvas backCan = new Canvas(mBackBmp);
	      Rc= new Rect(0, 0, mBackBmp.getWidth() - 1, mBackBmp.getHeight() - 1);
              captionHeight=normToFontSize(TH_CAPT, mFontHeaderSize);
	      	
		 CVisualDat.drawGeneralBack(backCan, mView, Rc, mColorFrame, mColorBack);
		 sTextPaint.setColor(CGraphObj.get().getColor(mColorFrame));
		 sTextPaint.setTextSize(mFontSize);
         sLinePaint.setColor(CGraphObj.get().getColor(mColorFrame));
		 // view bits: 2 frame, 4 header, 8 group name as caption, 0x10 lamp frames
		 if ((mView&2)>0) decRect(Rc);
	     // View bits: 2 reserves a border, 4 adds a caption row with a rule under it, 8 takes the
	     // caption from the group name.
	     if ((mView&4)>0)
		 {
           if (((mView&8)>0)&&(mDiGroup>0)&&(mGroup!=null)) mText=mGroup.GetName();
   	  	   sTextPaint.setTextAlign(Paint.Align.CENTER);

		   Rc1 = new Rect(Rc);
		   Rc1.left+= mTextSpace;
		   Rc1.right-= mTextSpace;
		   Rc1.top+= mTextSpace;
		   Rc1.bottom=Rc1.top+mTextSpace+captionHeight;
		   CDraw.drawTextRect(backCan,mText,Rc1, sTextPaint, sBackPaint, false,true,0,true);
		   backCan.drawLine(Rc1.left,Rc1.bottom,Rc1.right,Rc1.bottom,sLinePaint);
           Rc.top=Rc1.bottom;
		 }
	     // Row pitch is lamp size plus 4: font 15 gives round(19.2)=19, so rows are 23 px apart.
	     int squareSize = normToFontSize(SQUARE_SIZE, mFontSize);     
		 RawHeight = squareSize + 4;
		 RcSquare= new Rect();
		 RcSquare.left = Rc.left + 3;
		 RcSquare.right = RcSquare.left + squareSize;
		 RcSquare.top = Rc.top + 4;
		 RcSquare.bottom = RcSquare.top + squareSize;
		 RcText = new Rect(RcSquare);
		 RcText.left = RcSquare.right + 3;
		 RcText.right = Rc.right - 2;
		 sTextPaint.setTextAlign(Paint.Align.LEFT);
		 for (int i = 0; i<mDatCount; i++)
         {
		  mRectDatSquare.add(new Rect(RcSquare));
          RcSquare.top = RcSquare.top + RawHeight;
          RcSquare.bottom = RcSquare.bottom + RawHeight;
		  CDraw.drawTextRect(backCan, mLabels.get(i),RcText,
      			sTextPaint,sBackPaint,false,true,0,true);
		  RcText.top=RcText.top+RawHeight;
          RcText.bottom=RcText.bottom+RawHeight;
		 }
		 for (Rect rc : mRectDatSquare) {
		 // With bit 0x10 each lamp gets a frame in the bitmap and then shrinks by one pixel, so
		 // later fills leave the frame alone.
		 if ((mView&0x10)>0)         {
		    CDraw.drawFrame(backCan,rc,mColorFrame);
		    CVisualDat.decRect(rc);	       
		   }
		 // Lamp boxes are moved to canvas coordinates, since draw fills them on the main canvas.
		 rc.offset(mClientRect.left, mClientRect.top);		 
		 }
		 mInitDraw = true;
		}

		/**
		 * Sets up the data and the layout on first use, then copies the prepared bitmap.
		 */
		@Override
		public void drawBack(Canvas can)
		{  if (!mInitDat) {
		   	   initDat();
		   }
		   if (!mInitDraw)
		   {
		    initDraw();
		   }
		   can.drawBitmap(mBackBmp, mClientRect.left, mClientRect.top, null);		   
		}

		@Override
		public void draw(Canvas can, boolean repaint)
		{  CDatHolder.CDatValueDiskr datValue;
		  Rect rc;
		  	// The row lists are created in drawBack, so draw depends on drawBack having run once.
		  	for (int i = 0; i<mDatValue.size(); i++)
		  { datValue = mDatValue.get(i);
		    if (repaint||datValue.Changed){
		      rc=mRectDatSquare.get(i);
		      // A value of 0 with a valid state shows as background (off). Any other case,
		      // including no data, uses the state colour routine.
		      if ((datValue.iValue==0)&&(datValue.State != 0)) 
		        CDraw.drawSolidRect(can, rc,mColorBack);
		      else
		         CDraw.drawSolidRectState(can, rc, 0, datValue.State);                 
			}
        }
		}
	}

	/**
	 * Column bar chart of a range or group of analog sensors. Caption, tick scale, grid, names and
	 * empty bars are rendered once into a bitmap; draw then updates the value boxes and the bar
	 * tops incrementally.
	 */
	private class CDatAnalogTable extends CDat {
		
		private int[]	mDatInd;
		ArrayList<Rect>	mRcDatV;
		ArrayList<Rect>	mRcDatB;
		int[] 			mY1Old;
		private int		mAnGroup;
		private int 	mDatNo;
		private int		mDatCount;
		private	boolean	mInitDat;
		private boolean	mInitDraw;
		private int		mFontSize;
		private int 	mColorText;
		private int 	mColorTextBack;
		private int 	mTextSpace;
		private int     mScMin;
		private int     mScMax;
		private int 	mScStep;
		private int 	mScaleTextSize;
		
		private Bitmap		mBackBmp;
		private int			mColorFrame;
		private int			mColorBack;
		ArrayList<CDatHolder.CDatAnalog>	mDat;
		ArrayList<CDatHolder.CDatValueAnalog> mDatValue;
		ArrayList<CLimitPos>	mLimitPos;
		String		mText;
		private int 	mStepCnt;
		double mKf;
		
		public CDatAnalogTable(String sPar) {
			super();
			CIniParams iPar = new CIniParams(sPar, ";");
			iPar.getParam();
			
			mClientRect.left = iPar.getParamInt(0);
			mClientRect.top = iPar.getParamInt(0);
			mClientRect.right = mClientRect.left + iPar.getParamInt(0); 
			mClientRect.bottom = mClientRect.top + iPar.getParamInt(0);
			mColorFrame = iPar.getParamInt(0)-1;
			mColorBack = iPar.getParamInt(0)-1;
			mView = iPar.getParamInt(0);
			mColorText = iPar.getParamInt(0)-1;
			mColorTextBack = iPar.getParamInt(0)-1;
			mTextSpace = iPar.getParamInt(0);
			
			iPar.getParam();
			mDatNo = iPar.getParamInt(0);
			mText = iPar.getParam();
			mScMin = iPar.getParamInt(0);
			mScMax = iPar.getParamInt(0);
			mScStep = iPar.getParamInt(0);
			mDatCount = iPar.getParamInt(0);
			mAnGroup = iPar.getParamInt(0);
			mFontSize = getFontSizeFromString(iPar.getParam());

			mInitDat = false;
			mInitDraw = false;
		}
		
		/**
		 * Chooses sensors by the same group or range rules as the discrete table, using the analog
		 * holder.
		 */
		private void initDat() {
			mDat = new ArrayList<CDatHolder.CDatAnalog>(); 
			CDatHolder datHolder = CDatHolder.get();
			if (mAnGroup > 0) {
				mAnGroup--;
				CDatHolder.CDatGroup<CDatHolder.CDatAnalog> Group = datHolder.mGroupListAnalog.GetGroup(mAnGroup);
				if (Group != null) {
					if (mDatCount == 0 || (mDatCount > Group.GetLength())) mDatCount = Group.GetLength(); 
					for (int i = 0; i < mDatCount; i++) {
						mDat.add(Group.GetDat(i));
					}
				}
				else {
					mDatCount = 0;
				}
			} 
			else {
				if (mDatNo == 0 || mDatNo > datHolder.getAnalogCount()) {
					mDatCount = 0;
					return;
				}
				mDatNo--;
				if (mDatNo + mDatCount > datHolder.getAnalogCount())
					mDatCount = datHolder.getAnalogCount() - mDatNo;
				for (int i = 0; i < mDatCount; i++) {
					mDat.add(datHolder.getAnalog(mDatNo + i));
				}
			}
			// Holder indexes are saved so switchDatByUnit can rebind the same sensors in the same
			// order.
			mDatInd = new int[mDatCount];
			mDatValue = new ArrayList<CDatHolder.CDatValueAnalog>();
			for (int i = 0; i < mDatCount; i++) {
				mDatInd[i] = mDat.get(i).index;
				mDatValue.add(mDat.get(i).getDatValue(0));
			}
			mInitDat = true;
		}
		
		/**
		 * Relies on the lists built by initDat, so it must not run before the first drawBack.
		 */
		@Override public void switchDatByUnit(boolean isSecondUnit) {
			mDat.clear(); 
			mDatValue.clear();
			for (int i = 0; i < mDatCount; i++) {
				if (!isSecondUnit) {
					mDat.add(CDatHolder.get().getAnalog(mDatInd[i]));
				} else {
					mDat.add(CDatHolder.get().getAnalog2(mDatInd[i]));
				}
				mDatValue.add(mDat.get(i).getDatValue(0));
			}
		}
		
		private void initDraw() {
			// Scale labels are three quarters of the value font size.
			mScaleTextSize = (int) Math.round(mFontSize*0.75);
			mRcDatV = new ArrayList<Rect>();
			mRcDatB = new ArrayList<Rect>();
			mY1Old = new int[mDatCount];

			
			mBackBmp = Bitmap.createBitmap(mClientRect.width(), mClientRect.height(), Bitmap.Config.ARGB_8888);
			Canvas backCan = new Canvas(mBackBmp);
			Rect Rc = new Rect(0, 0, mBackBmp.getWidth()-1, mBackBmp.getHeight()-1);
			drawGeneralBack(backCan, mView, Rc, mColorFrame, mColorBack);
			// View bit 1 reserves a one-pixel border.
			if ((mView & 1) > 0) decRect(Rc);
			
			
			int valueHeight = normToFontSize(17, mFontSize);
			int captionHeight = normToFontSize(CDat.TH_CAPT, mScaleTextSize);
			sTextPaint.setColor(CGraphObj.get().getColor(mColorFrame));
			sTextPaint.setTextSize(mScaleTextSize);
			sTextPaint.setTextAlign(Paint.Align.CENTER);
			sLinePaint.setColor(CGraphObj.get().getColor(mColorFrame));
			if ((mView & 4) > 0) {
				Rect Rc1 = new Rect(Rc);
				Rc1.left += mTextSpace;
				Rc1.right -= mTextSpace;
				Rc1.top += mTextSpace;
				Rc1.bottom = Rc1.top + mTextSpace + captionHeight;
				CDraw.drawTextRect(backCan, mText, Rc1, sTextPaint, sBackPaint, 
					false, true, 0, true);
				backCan.drawLine(Rc1.left, Rc1.bottom, Rc1.right, Rc1.bottom, sLinePaint);  
				Rc.top = Rc1.bottom;
			}
			Rect RcNames = new Rect(Rc);
			Rect RcValues = new Rect(Rc);
			// Bit 0x40 adds a names row on top and bit 0x80 a values row at the bottom. Without
			// those rows, the scale bit 0x20 keeps 7 px margins so the end labels fit.
			if ((mView & 0x40) > 0) {
				RcNames.bottom = RcNames.top + captionHeight;
				Rc.top = RcNames.bottom; 
			}
			else if ((mView & 0x20) > 0) {
				Rc.top += 7;
			}
			if ((mView & 0x80) > 0) {
				RcValues.top = RcValues.bottom - valueHeight - 1;  
				Rc.bottom = RcValues.top;
			}
			else if ((mView & 0x20) > 0) {
				Rc.bottom -= 7;
			}
			Rect RcBars = new Rect(Rc);
			// These changes are permanent: max at or below min gets 100 added, step 0 becomes 10,
			// and a step larger than the range becomes the range. 0..0 with step 0 turns into
			// 0..100 in 10 steps.
			if (mScMax <= mScMin) mScMax += 100;
			if (mScStep == 0) mScStep = 10;
			if (mScStep > mScMax-mScMin) mScStep = mScMax-mScMin;		
			mStepCnt = (mScMax-mScMin)	/ mScStep;						
			// The scale column is as wide as the longer of the min label and the last label, plus
			// 14 px. Bars, names and values all start to its right.
			if ((mView & 0x20) > 0) {
				String S1 = Integer.toString(mScMin);
				String S2 = Integer.toString(mScMin + mScStep * mStepCnt);
				String S0;
				if (S1.length() > S2.length()) S0 = S1;
				else S0 = S2;
				Rect rcSize = new Rect();
				sTextPaint.getTextBounds(S0, 0, S0.length(), rcSize);
				Rect RcScale = new Rect(RcBars); 
				RcScale.right = RcScale.left + rcSize.width() + 14;
				RcBars.left = RcScale.right;
				RcNames.left = RcScale.right;
				RcValues.left = RcScale.right;
				// Pixels per half step, as in the other scales.
				double FStep = (double)mScStep
					*(RcScale.bottom-RcScale.top)/((mScMax-mScMin)*2);
				int i = 0;
				int Value = mScMin;
				int y = RcScale.bottom;
				Rect txtRc =  new Rect(RcScale);
				txtRc.right -= 8;
				sDashLinePaint.setColor(sLinePaint.getColor());
				// long labelled ticks on even half-steps, short ticks in between
				do {
					// Long ticks (8 px) are labelled; bit 8 also draws a dashed grid line across
					// the bars at each one.
					if (i % 2 == 0) {
						backCan.drawLine(RcScale.right, y, RcScale.right-8, y, sLinePaint);
						String S = Integer.toString(Value);
						txtRc.top = y - 6;
						txtRc.bottom = y + 6;
						CDraw.drawTextRect(backCan, S, txtRc, sTextPaint, sBackPaint, false, true, 0, true);
						Value += mScStep;
						if ((mView & 8) > 0)	{
							backCan.drawLine(RcBars.left, y, RcBars.right, y, sDashLinePaint);
						}
					} else {
						backCan.drawLine(RcScale.right, y, RcScale.right-4, y, sLinePaint);
					}
					i++;
					y = RcScale.bottom - (int)Math.round(i * FStep);
				} while (y >= RcScale.top);				
			}

			if ((mView & 0x80) > 0) {
				CDraw.drawSolidRect(backCan, RcValues, mColorTextBack);
			}
			// Lines at the bar area's top and bottom, and a left edge that reaches down through
			// the values row when there is one.
			backCan.drawLine(RcBars.left, RcBars.top, RcBars.right, RcBars.top, sLinePaint);
			backCan.drawLine(RcBars.left, RcBars.bottom, RcBars.right, RcBars.bottom, sLinePaint);
			backCan.drawLine(
				RcBars.left, 
				RcBars.top, 
				RcBars.left, (mView & 0x80) > 0 ? RcValues.bottom : RcBars.bottom, 
				sLinePaint
            );
			if (mDatCount > 0) {
				// Equal columns, one per sensor, rounded so they tile without gaps.
				double fWidth = (double)(RcBars.right - RcBars.left) /  mDatCount;
				Rect txtRc = new Rect(RcNames);
				for (int i = 0; i < mDatCount; i++) {
					txtRc.left = RcBars.left + (int)Math.round(i * fWidth);
					txtRc.right = RcBars.left + (int)Math.round((i+1) * fWidth);
					if ((mView & 0x40) > 0) {
						CDraw.drawTextRect(backCan, mDat.get(i).ShortName, txtRc, sTextPaint, sBackPaint, 
							false, true, 0, true);
					}
					if ((mView & 0x80) > 0) {
						Rect Rc1 = new Rect(RcValues);
						Rc1.left = txtRc.left;
						Rc1.right = txtRc.right;
						decRect(Rc1);
						mRcDatV.add(Rc1);
					}
					// bar of fixed width centred in its column
					Rect Rc1 = new Rect(RcBars);
					// + and - bind before >>, so the column's left plus right minus the bar width
					// is halved as a whole: a column from 40 to 80 gives 51..69, then 52..68 after
					// the inset.
					Rc1.left = txtRc.left+txtRc.right-CDat.SC_WIDTH_MIN >> 1;
					Rc1.right = Rc1.left + CDat.SC_WIDTH_MIN;
					decRect(Rc1);
					mRcDatB.add(Rc1);
					CDraw.drawSolidRect(backCan, Rc1, mColorTextBack);
				}
			}

			mKf = 0;
			if (mScMax > mScMin) {
				// Pixels per unit over the bar area's height.
				mKf = (double)(RcBars.bottom-RcBars.top)/(mScMax-mScMin);
			}
			// Value boxes, bars and the bar area are moved to canvas coordinates, so draw and the
			// limit positions work on the main canvas.
			for (Rect rc : mRcDatV) {
				rc.offset(mClientRect.left, mClientRect.top);
			}
			for (Rect rc : mRcDatB) {
				rc.offset(mClientRect.left, mClientRect.top);
			}
			RcBars.offset(mClientRect.left, mClientRect.top);
			for (int i = 0; i < mDatCount; i++) {
				// Bars start as empty: the old top is at the bottom.
				mY1Old[i] = mRcDatB.get(i).bottom;
			}
			
			
			mLimitPos = new ArrayList<CLimitPos>();
			for (CDatHolder.CDatAnalog dat : mDat) {
				CLimitPos limPos = new CLimitPos();
				for (int j = 0; j < 4; j++) {
					if ((dat.MaskLm & (1 << j)) > 0) {
						float Value = 0;
						switch (j) {
						case 0: Value = dat.LoRed; break;
						case 1: Value = dat.LoYel; break;
						case 2: Value = dat.HiYel; break;
						case 3: Value = dat.HiRed; break;
						}
						// Limit marks are fixed in canvas coordinates from bits 0..3 of MaskLm, in
						// LoRed, LoYel, HiYel, HiRed order.
						int pos = RcBars.bottom - (int)Math.round((Value - mScMin)*mKf);   
						limPos.setLimit(j, true, pos);
					}
				}
				mLimitPos.add(limPos);
			}
			
			
			mInitDraw = true;
		}
		
		/**
		 * Sets up the data and the layout on first use, then copies the prepared bitmap.
		 */
		@Override public void drawBack(Canvas can) {
			if (!mInitDat) initDat();
			if (!mInitDraw) initDraw();
			can.drawBitmap(mBackBmp, mClientRect.left, mClientRect.top, null);
		}
		
		@Override public void draw(Canvas can, boolean repaint) {
			int Y1;
			for (int i = 0; i < mDat.size(); i++) {
				CDatHolder.CDatAnalog dat = mDat.get(i);
				CDatHolder.CDatValueAnalog datValue = mDatValue.get(i);
				// Each column is redrawn only when forced or when its sensor reports a change.
				if (repaint || dat.Changed) {
					if ((mView & 0x80) > 0) {
						String tmstr = getTextValueA(dat, datValue, false);
						sTextPaint.setTextAlign(Paint.Align.CENTER);
						sTextPaint.setColor(CStateColors.get().getColor(0, dat.State));
						sTextPaint.setTextSize(mFontSize);
						sBackPaint.setColor(CGraphObj.get().getColor(mColorTextBack));
						CDraw.drawTextRect(can, tmstr, mRcDatV.get(i), sTextPaint, sBackPaint, true, 
							true, mTextSpace, true);
					}
					Rect rcBar = mRcDatB.get(i);
					// With no state the bar is cleared and its old top is left as it was.
					if (dat.State == 0) {
						CDraw.drawSolidRect(can, rcBar, mColorTextBack);
					} else {
						if (dat.fFloat > 0) {
							// Bar bottom 300, value 40, min 0, mKf 2 gives a top of 220, clamped
							// into the bar.
							Y1 = -(int) Math.round((dat.fValue - mScMin) * mKf);
						} else {
							Y1 = -(int) Math.round((dat.iValue - mScMin) * mKf);
						}
						Y1 += rcBar.bottom;
						if (Y1 < rcBar.top) {
							Y1 = rcBar.top;
						} 
						else if (Y1 > rcBar.bottom) {
							Y1 = rcBar.bottom;
						}
						Rect Rc = new Rect(rcBar.left+1, rcBar.top, rcBar.right-1, rcBar.bottom);
						Rect R1 = new Rect(Rc);
						// A forced pass clears the bar and fills it from the top down to the
						// bottom.
						if (repaint) {
							CDraw.drawSolidRect(can, rcBar, mColorTextBack);
							R1.top = Y1; 
							CDraw.drawSolidRectState(can, R1, 0, dat.State);
						} else {
							// redraw only the part of the bar that changed since the last frame
							if (Y1 > mY1Old[i]) {
								// When the value fell, the part between the old and new tops is
								// cleared.
								R1.top = mY1Old[i];
								R1.bottom = Y1;
								CDraw.drawSolidRect(can, R1, mColorTextBack);
							}
							// With the same state only the newly covered part is filled. After a
							// state change the whole bar below the top is refilled in the new
							// colour.
							if (dat.State == dat.StateOld) {
								if (Y1 < mY1Old[i]) {
									R1.top = Y1;
									R1.bottom = mY1Old[i];
									CDraw.drawSolidRectState(can, R1, 0, dat.State);
								}
							} else {
								R1.top = Y1; 
								R1.bottom = Rc.bottom;
								CDraw.drawSolidRectState(can, R1, 0, dat.State);
							}
						}
						mY1Old[i] = Y1;
					}
					// Limit lines are redrawn over the bar for every updated column.
					for (int j = 0; j < 4; j++) {
						if (mLimitPos.get(i).mUses[j]) {
							int limPos = mLimitPos.get(i).mPos[j];
							sLinePaint.setColor(getLimitColor(j));
							can.drawLine(rcBar.left, limPos, rcBar.right, limPos, sLinePaint);
						}
					}
				}
			}
		}		
	}

    /**
     * Round or half-round gauge with a needle, two threshold sensors that turn the needle red or
     * yellow, and a red sector from the first threshold to the scale end. The face is rendered
     * once; each pass repaints a work bitmap and copies it to the canvas.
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
        private double mKoef;
        private double mStartAngleR;
        private int mAngleDiapD;
        private int mStartAngleD;
        private int mStepCnt;
        private RectF mRectInner;
        private RectF mRectOuter;

        private static final int VIEW_2_COLOR_SCALE = 8;
        private static final int VIEW_ANALOGSCALE_HALFCIRCLE = 4;

        /**
         * Set when the layout gives the red or the yellow threshold sensor, so those colour checks
         * apply.
         */
        private boolean flag_DatNo2 = false;
        private boolean flag_DatNo3 = false;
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
            mColor_Danger = Color.RED;
            mColor_Carefully = Color.YELLOW;

            mView = iniParam.getParamInt(0);

            // Three sensor numbers: the shown value, the red threshold and the yellow threshold.
            int DatNo = iniParam.getParamInt(0) - 1;
            int DatNo2 = iniParam.getParamInt(0) - 1;
            int DatNo3 = iniParam.getParamInt(0) - 1;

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
         * The sector start is computed in integer arithmetic: limit 50 on 0..100 over 288 degrees
         * gives 144. The outer arc runs forward from start plus 144, the inner arc comes back, and
         * closing the path makes a ring segment.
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
         * With no data for the threshold nothing is drawn. The path is rebuilt only when the
         * threshold changes or the pass is forced, and the threshold is clamped into the scale
         * first.
         */
        private void drawLimit(Canvas can, boolean repaint) {
            if(mLimitPath == null)
                mLimitPath = new Path();

            if(!mLimDat.isAbsentData()) {
                mLimitValue = mLimDat.iValue;
                if(mLimitValue < mScMin)
                    mLimitValue = mScMin;
                else if(mLimitValue > mScMax)
                    mLimitValue = mScMax;

                if(mLimDat.Changed || repaint) {
                    updateLimit();
                }

                sAddPaint.setStyle(Paint.Style.FILL);
                sAddPaint.setColor(Color.RED);

                can.drawPath(mLimitPath, sAddPaint);
            }
        }

        /**
         * Builds the face and work bitmaps on the first call; it never draws on the canvas, so the
         * gauge appears only through draw.
         */
        public void drawBack(Canvas can) {
            if (!mInitDraw)
            {
                isHalfCircle = (mView & VIEW_ANALOGSCALE_HALFCIRCLE) > 0;
                mSizeX = mClientRect.right - mClientRect.left;
                // The bitmap is square, or only its top half for a half circle; the centre stays
                // at half the width in both cases.
                mSizeY = mSizeX;
                if (isHalfCircle) mSizeY >>= 1;

                mCx = mSizeX >> 1;
                mCy = mSizeX >> 1;
                mRadius = mSizeX >> 1;
                // mR10 is the hub radius, mR1 the inner ring, R2 the inner end of long ticks, and
                // R3 the label radius, pulled in by half the widest label.
                mR10 = mRadius / 10;
                mR1 = mRadius - mR10;

                int R2 = mR1 - (mR10 >> 1);

                // The scale range and step get the same permanent fixes as in the analog table.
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

                if (isHalfCircle) {
                    // The needle's zero sits 36 degrees (full) or 108 degrees (half) from straight
                    // down, leaving 288 or 144 degrees of travel.
                    mStartAngleD = 108;
                } else {
                    mStartAngleD = 36;
                }

                mAngleDiapD = 360 - mStartAngleD * 2;
                // In maths angles (anticlockwise from +x, with y flipped when plotted) the start
                // is 270-36=234, lower left, and the needle moves clockwise as the value rises.
                mStartAngleR = Math.PI * (270 - mStartAngleD) / 180;
                // Canvas arcs measure clockwise from three o'clock, so the same start is
                // 36+90=126, which is 360-234.
                mStartAngleD += 90;
                double WorkDiapR = Math.PI * mAngleDiapD / 180;
                // The angle of one half step; even half steps get long labelled ticks, odd ones
                // short ticks.
                double StepAngleR = WorkDiapR / (mStepCnt * 2);
                // Radians per scale unit.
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

                if (isHalfCircle)
                    backCan.drawLine(0, mCy, mSizeX, mCy, paint);

                paint.setStrokeWidth(1);
                backCan.drawCircle(mCx, mCy, mR1, paint);

                sTextPaint.setColor(CGraphObj.get().getColor(mColor));

                for (int i = 0; i <= mStepCnt; ++i) {
                    double Angle = mStartAngleR - i * 2 * StepAngleR;

                    int x1 = mCx + (int) Math.round(mRadius * Math.cos(Angle));
                    int y1 = mCy - (int) Math.round(mRadius * Math.sin(Angle));
                    int x2 = mCx + (int) Math.round(R2 * Math.cos(Angle));
                    int y2 = mCy - (int) Math.round(R2 * Math.sin(Angle));

                    paint.setStrokeWidth(2);
                    backCan.drawLine(x1, y1, x2, y2, paint);

                    x1 = mCx + (int) Math.round(R3 * Math.cos(Angle));
                    // Adding half the label height moves the baseline down so labels centre on R3.
                    y1 = mCy - (int) Math.round(R3 * Math.sin(Angle)) + textSizeY;

                    String S = Integer.toString(mScMin + mScStep * i);
                    sTextPaint.setColor(CGraphObj.get().getColor(mColor));
                    backCan.drawText(S, x1, y1, sTextPaint);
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

                int y1;
                // The units label sits a quarter radius above the centre on a half circle, below
                // it on a full circle.
                if (isHalfCircle)
                    y1 = mCy - (mRadius >> 2) + textSizeY;
                else
                    y1 = mCy + (mRadius >> 2) + textSizeY;

                backCan.drawText(mUnits, mCx, y1, sTextPaint);

                mWorkBmp = Bitmap.createBitmap(mSizeX, mSizeY, Bitmap.Config.ARGB_8888);
                mWorkCanvas = new Canvas(mWorkBmp);

                // The outer bounds are the full circle even in half mode; the inner bounds shrink
                // by mR10 to the inner ring.
                mRectOuter = new RectF(0, 0, mSizeX, mSizeX);

                mRectInner = new RectF(mRectOuter);
                decRect(mRectInner, mRadius - mR1);

                mInitDraw = true;
            }

        }
        public void draw(Canvas can, boolean repaint) {
            // Any change of the value or of either threshold redraws the gauge.
            boolean changed = mDat.Changed || mLimDat.Changed || mLimDat2.Changed;

            if(!repaint && !changed)
                return;

            float Value_obmez, Value_obmez_2, Value;

            Value_obmez = mLimDat.iValue;
            Value_obmez_2 = mLimDat2.iValue;

            // The face is copied first, so the old needle and sector disappear.
            mWorkCanvas.drawBitmap(mBackBmp, 0, 0, null);

            drawLimit(mWorkCanvas, repaint);

            // Thresholds use fValue for float sensors and are clamped into the scale.
            if(mLimDat.fFloat > 0) Value_obmez = mLimDat.fValue;
            if (Value_obmez > mScMax) Value_obmez = mScMax;
            else
            if (Value_obmez < mScMin) Value_obmez = mScMin;

            if(mLimDat2.fFloat > 0) Value_obmez_2 = mLimDat2.fValue;
            if (Value_obmez_2 > mScMax) Value_obmez_2 = mScMax;
            else
            if (Value_obmez_2 < mScMin) Value_obmez_2 = mScMin;

            double Angle_obmez = mStartAngleR - (Value_obmez - mScMin) * mKoef;
            double Angle_obmez_2 = mStartAngleR - (Value_obmez_2 - mScMin) * mKoef;

            int arrowColor;
            if(!mDat.isAbsentData()) {
                if(mDat.fFloat > 0) Value = mDat.fValue;
                else Value = (float)mDat.iValue;

                if (Value > mScMax) Value = mScMax;
                else
                if (Value < mScMin) Value = mScMin;

                // The needle is a quadrilateral: two points at the ring 2/512 pi either side of
                // the value angle, and two at the hub edge pi/16 either side.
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

                // Angles fall as values rise, so an angle below a threshold's angle means the
                // value is above it. Red is checked before yellow.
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

            // The hub goes over the needle base. With no data no needle is drawn and the hub takes
            // the no-data colour.
            sBackPaint.setColor(arrowColor);
            mWorkCanvas.drawCircle(mCx, mCy, mR10, sBackPaint);

            can.drawBitmap(mWorkBmp, mClientRect.left, mClientRect.top, null);
        }
    }

	/**
	 * Gauge with one needle per listed sensor. The face is built once in drawBack; each draw
	 * copies the face, adds the needles and the hub, and copies the result to the canvas.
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
			// Only a group number of 0 adds the single sensor. Any other value leaves the list
			// empty, so draw shows the face and hub only.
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
			// Uses the same geometry as the speedometer: start 36 or 108 degrees from straight
			// down, travel clockwise, and the same permanent range fixes.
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
		        
				int textSizeY = txRc.height() >> 1;
				int R3 = R2 - (txRc.width() >> 1);
				
				double StartAngleD = isHalfCircle ? 108.0 : 36.0;	// Начальный угол шкалы
				mStartAngleR = Math.PI * (270.0 - StartAngleD) / 180.0;

				double WorkDiapR = Math.PI * (360.0 - 2.0 * StartAngleD) / 180.0;	// 360-108*2, 360-36*2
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
				
				// Long ticks reach from the rim to R2 with a label at R3; short ticks reach only
				// to the inner ring.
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
			// Any needle change triggers a redraw of all needles.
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
					// Needles with no state are left out.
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
					
					// The needle is a triangle with its tip at the ring and a base across the hub,
					// the base points a quarter turn either side of the needle.
					pt[0].x = mCx + (int)Math.round((double)mR1 * Math.cos(Angle));
					pt[0].y = mCy - (int)Math.round((double)mR1 * Math.sin(Angle));
				
					pt[1].x = mCx + (int)Math.round(((double)mR10 - 1.0) * Math.cos(Math.PI / 2 + Angle));
					pt[1].y = mCy - (int)Math.round(((double)mR10 - 1.0) * Math.sin(Math.PI / 2 + Angle));
				
					pt[2].x = mCx + (int)Math.round(((double)mR10 - 1.0) * Math.cos(Angle - Math.PI / 2));
					pt[2].y = mCy - (int)Math.round(((double)mR10 - 1.0) * Math.sin(Angle - Math.PI / 2));

					// Each needle takes the palette colour one further along from the arrow
					// colour.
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

	/**
	 * Picture chosen by the state of one analog value slot, drawn while the parent is visible.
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
		
			// The parent number comes before the slot index.
			mParentNo = ip.getParamInt(0);
			int iWagonPos = ip.getParamInt(0);
			// The slot index chooses which value slot of the analog sensor is shown.
			mDatValue = CDatHolder.get().getAnalog(DatInd).getDatValue(iWagonPos);
		}
		
		public void draw(Canvas can, boolean bUpdateAll)
		{
			// While the parent is hidden nothing is drawn; when it shows again the picture is
			// forced.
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
	      		  		// States 1 to 4 pick pictures 0 to 3; any other state picks picture 4.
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

	/**
	 * Picture chosen from a discrete value, its state, and optionally a second state sensor. View
	 * bit 1, bit 4 or neither selects the mode.
	 */
	private class CDatDiskrPicture extends CDat
	{
		// Флаги, нужные для данного элемента
		private static final int VIEW_DISKR_PICT_JUST_VALUE = 4;
		/**
		 * View bit 8 binds both sensors to the second unit at construction.
		 */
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
		
			// The state sensor is read after the five picture numbers.
			mDatIndState = ip.getParamInt(0) - 1;
			
			if ( !mIsSecondUnit )
				mDatState = CDatHolder.get().getDiskr(mDatIndState);
			else
				mDatState = CDatHolder.get().getDiskr2(mDatIndState);
			
			mParentNo = ip.getParamInt(0);
			mWagonPos = ip.getParamInt(0);
			mDatValue = mDat.getDatValue(mWagonPos);
		}
		
		/**
		 * Delegates to whether this value slot is enabled on the sensor.
		 */
		public boolean isDrawable()
		{
			return mDat.checkDatValueEnabled(mWagonPos);
		}
		
		/**
		 * Rebinds the value sensor, its value slot and the state sensor to the chosen unit.
		 */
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
				
				// Redrawn when forced, on becoming visible, or when the value or the state sensor
				// reports a change.
				if ( bUpdateAll || mDatValue.Changed || mDatState.Changed )
				{
					// idx_val first holds a slot in mPic and is then replaced by the picture
					// number held there.
					int idx_val = 1;
					// Bit 1 uses a table: off 0, on 1, off with state set 2, on with state set 3,
					// no data 4. A positive value with a positive, valid state sensor gives
					// picture slot 3.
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
						// Bit 4 uses the value itself as the slot: 2 picks mPic[2]. Values outside
						// 0..3 fall back to 0, and no data uses slot 4.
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
						// Otherwise, state 1 shows on or off as slots 1 or 0 (always 0 for form
						// 4), states 2 to 4 pick slots 1 to 3, and anything else picks slot 4.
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
     * Text from a discrete sensor, coloured by value and state.
     */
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
            
            // Skipped fields come before the sensor number, before the text and before the font
            // size.
            Par.getParam();
            mDat = CDatHolder.get().getDiskr(Par.getParamInt(0) - 1);

            Par.getParam();
            mText = Par.getParam();
            
            Par.getParam();            
            mFontSize = getFontSizeFromString(Par.getParam());            

            // With frame bit 1 the text box sits one pixel inside the frame.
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
            // Text is chosen and drawn only when forced or when the sensor reports a change.
            if (clearAll || mDat.Changed) {
                //рисуем
                if ((mView & VIEW_DAT_DYN) > 0) { //диск. динамика
                    // Dynamic mode (bit 4) takes the value-th part of mText: "Off/On/Fault" with
                    // value 2 gives "Fault". Form codes 3, 4 and 24..31 take the part from
                    // ShortName instead. Otherwise ShortName is shown when bit 2 is set or the
                    // value is positive.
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
                // Set when neither text nor fill is drawn in this pass.
                boolean bTrans = false;

                // Without bit 2, palette colours are used. mColorBack greater than 0 means a
                // layout number above 1, so palette entry 0 counts as no background, and then
                // nothing is drawn.
                if ((mView & VIEW_DAT_BACK) == 0) {
                    TextColor = CGraphObj.get().getColor(mColorText);
                    if (mColorBack > 0) {
                        BackColor = CGraphObj.get().getColor(mColorBack);
                    } else {
                        bTrans = true;
                    }
                } else {
                    // With bit 2, form 4 uses palette colours for states 0 and 1 and fixed state
                    // colours for state 2. Forms 3 and 24..31 use palette colours for states 0 and
                    // 1. Other forms use state colours when the value is positive, or when the
                    // state is 0 and a background is set.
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
                        TextColor = CGraphObj.get().getColor(mColorText);
                        if (BackColorEnable) {
                            BackColor = CGraphObj.get().getColor(mColorBack);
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
                // A transparent pass draws nothing at all, not even the text.
                if (!bTrans) {
                    CDraw.drawTextRect(canvas2, tmstr, mTextRect, sTextPaint, sBackPaint, true, true, mTextSpace, true);
                } 
            }
        }
    }  

    /**
     * Shows which leading cabins are active, from one discrete sensor index read in both unit
     * sets.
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

            // The same index is looked up in the second unit's set.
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


        /**
         * The low two bits name the cabin: 1 "A", 2 "Б", 3 both; 0 gives "".
         */
        private  String getUnitStr(int val) {
            String S = "";
            switch(val) {
                case 1: S = "A"; break;
                case 2: S = "Б"; break;
                case 3: S = "A i Б"; break;
            }
            return S;
        }
        
        /**
         * Adds the locomotive number: the second unit's number from CGeneral, otherwise LocoSN.
         */
        private  String getUnitStrWithLokoNo(int val, boolean isSecondUnit) {            
            String S = getUnitStr(val);
            if (isSecondUnit) {
                S += " №" + Integer.toString(CGeneral.lokoNoUnit2);
            } else {
                S += " №" + Integer.toString(CIsdInfo.get().LocoSN);
            }
            return S;
        }
        
        /**
         * Single-unit mode shows only "A" or "Немає", whatever nonzero value the low bits hold.
         */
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

        /**
         * Both units active with 1 and 2 gives "A №<LocoSN> i Б №<unit-2 number>"; one active
         * shows only that unit; none gives "Немає".
         */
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
            // On becoming visible it draws its frame and forces the text; while the parent is
            // hidden it only marks itself invisible.
            if (checkParentVisible(mParent)) {
                if (!mVisible) {
                    mVisible = true;
                    clearAll = true;
                    drawBack(canvas2);
                }
                if(clearAll || mDatU1.Changed || mDatU2.Changed) {
                    String tmstr;
                    // The text format is picked on every pass from the global two-unit flag.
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
     * Shows an edited parameter as on/off words or as value text, with optional units and prefix.
     * The flag bits also tell outside code whether it can be edited and needs a password.
     */
    public class CDatEditedText extends CDat {

        /**
         * View bits: 1 frame, 2 left, 4 right, 8 units, 0x20 editable, 0x40 password, 0x80 prefix.
         */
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

            // Skipped fields come before the parameter number and before the text.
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
            // Type 0 parameters take their off and on words from mText split on "/"; an empty text
            // gives "OFF" and "ON".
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
            // A missing parameter is treated as hidden.
            if (checkParentVisible(mParent) && mDat != null) {
                if (!mVisible) {
                    mVisible = true;
                    clearAll = true;
                    drawBack(canvas2);
                }
                int Value = mDat.getValue();
                // Changes are found by comparing with the value last drawn. mOldValue starts at 0,
                // so an initial 0 waits for a forced pass, which becoming visible supplies.
                if(clearAll || Value != mOldValue) {

                    String tmstr = "";
                    // Type 0 shows the on/off word and type 1 the parameter's own text; other
                    // types leave the text empty.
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

                    // Units are appended before the prefix is put in front: prefix "T=", value
                    // "20", units "C" gives "T=20 C".
                    if((mView & VIEW_EDITEDTEXT_SHOWUNITS) > 0) {
                        tmstr = tmstr + " " + mUnits;
                    }

                    if(mIsShowPrefix) {
                        tmstr = mText + tmstr;
                    }

                    // Bit 2 aligns left, bit 4 right, otherwise the text is centred.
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

        /**
         * Both queries just test view bits read from the layout.
         */
        public boolean isNeedPassword() {
            return (mView & VIEW_EDITEDTEXT_NEEDPASSWORD) > 0;
        }

        public boolean isEditable() {
            return (mView & VIEW_EDITEDTEXT_EDITABLE) > 0;
        }
    }

    /**
     * Today's date, redrawn in full on every draw call whatever the flag.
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
            // View bit 4 picks a two-digit year: "05.03.24" instead of "05.03.2024". The default
            // time zone and locale apply.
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
                // The frame uses the text colour; the frame colour read from the layout is not
                // used for it.
                CDraw.drawFrame(canvas2, mClientRect, mColorText);
            }
        }       
        
    }

    /**
     * Clock redrawn in full on every draw call. With view bit 4 it shows seconds; without it, the
     * colon blinks from call to call.
     */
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
                // Fields are zero-padded to two digits: 9:05:07 shows "09:05:07".
                tmstr = String.format("%1$02d:%2$02d:%3$02d", cal.get(Calendar.HOUR_OF_DAY), 
                                                              cal.get(Calendar.MINUTE),
                                                              cal.get(Calendar.SECOND));
                mCounter++;
            } else {
                // мигание разделителя
                if (mCounter % 5 > 1) {
                    // The counter runs through 0..4: values 0 and 1 show the colon and 2 to 4 a
                    // space, so over five calls the colon appears twice.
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

	/**
	 * Fixed left-aligned text drawn in drawBack only; draw does nothing.
	 */
	private class CDatText extends CDat {
	public CDatText(String sPar) {
		CIniParams pars = new CIniParams(sPar, ";");
		pars.getParam();
		mClientRect.left = pars.getParamInt(0);
		mClientRect.top = pars.getParamInt(0);
		mClientRect.right = mClientRect.left + pars.getParamInt(0);
		mClientRect.bottom = mClientRect.top + pars.getParamInt(0);
		mColorText = pars.getParamInt(0) - 1;
		mColorBack = pars.getParamInt(0) - 1;
		mText = pars.getParam();
	}

	public void drawBack(Canvas can) {
        sTextPaint.setColor(CGraphObj.get().getColor(mColorText));
        sTextPaint.setTextAlign(Paint.Align.LEFT);  
	    sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
	    CDraw.drawTextRect(can, mText, mClientRect, sTextPaint, sBackPaint, true, false, 0, false);
	}
	private int mColorText; 
	private int mColorBack;
	private String mText;
	}

	/**
	 * Fixed text with frame and alignment options, shown or hidden by a visibility sensor, the
	 * parent, and switch mode. draw acts only when visibility changes.
	 */
	private class CDatTextRect extends CDat {
	/**
	 * Fields are the rectangle, two colours and the text.
	 */
	public CDatTextRect(String sPar) {
		CIniParams pars = new CIniParams(sPar, ";");
		pars.getParam();
		mClientRect.left = pars.getParamInt(0);
		mClientRect.top = pars.getParamInt(0);
		mClientRect.right = mClientRect.left + pars.getParamInt(0);
		mClientRect.bottom = mClientRect.top + pars.getParamInt(0);
		mColorFrame = pars.getParamInt(0) - 1;
		mColorBack = pars.getParamInt(0) - 1;
		mView = pars.getParamInt(0);
		mTextSpace = pars.getParamInt(0);
		mText = pars.getParam();
		mColorText = pars.getParamInt(0) - 1;
		String sFontSize = pars.getParam();
		// A skipped field comes before the visibility sensor number.
		pars.getParam();
		
		int i = pars.getParamInt(0) - 1;
		// A sensor number of 0 gives no sensor, which checkVisible treats as always visible.
		mIsVisibleDat = i >=0 ? CDatHolder.get().getDiskr(i) : null;
		mParentNo = pars.getParamInt(0);
		// The font size field was read earlier in the sequence and is converted last.
		mFontSize =  CVisualDat.getFontSizeFromString(sFontSize);
	}
	
		public void drawBack(Canvas can) {
			mVisible = checkVisible(mIsVisibleDat) && checkParentVisible(mParent);
			if ((mView & 64) > 0 && !IsSwitchMode) {// shown only in switch mode
				mVisible = false;
			}
			if (mVisible) {
				// It uses its own paints, so the shared paints are left as they were.
				Paint P = new Paint();
				Paint textP = new Paint();
				Rect Rc = new Rect(mClientRect);
					if ((mView & 1) > 0) {// bordered
						CDraw.drawFrame(can, Rc, mColorFrame);
						decRect(Rc);
					} 
					// Bit 2 is passed as the left flag, 8 centres, 16 right-aligns, 32 clips and
					// 128 centres vertically.
					boolean IsLeft = (mView & 2) > 0;
					boolean IsCentered = (mView & 8) > 0;
					boolean IsRight = (mView & 16) > 0;
					boolean IsClip = (mView & 32) > 0;
					boolean IsCenterVert = (mView & 128) > 0;
					
					P.setColor(CGraphObj.get().getColor(mColorBack));
					textP.setColor(CGraphObj.get().getColor(mColorText));
					
					if (IsCentered) {
						textP.setTextAlign(Paint.Align.CENTER);
					} else if (IsRight){
						textP.setTextAlign(Paint.Align.RIGHT);
					} else {
						textP.setTextAlign(Paint.Align.LEFT);
					}
					textP.setTextSize(mFontSize);
					
					CDraw.drawTextRect(can, mText, Rc,
							textP, P, IsLeft, IsClip,
							mTextSpace, IsCenterVert);
				}
		}
		
		public void draw(Canvas can, boolean repaint) {
	       boolean IsVisible = checkVisible(mIsVisibleDat) && checkParentVisible(mParent);
	       if ((mView & 64) > 0 && !IsSwitchMode) {// shown only in switch mode
	    	   IsVisible = false;
	       }
	       // Only a change of visibility does anything. Going hidden raises NeedRedraw instead of
	       // erasing the area; showing again redraws the text.
	       if (mVisible != IsVisible) {
	    	   mVisible = IsVisible;
	    	   if (!mVisible) {
	    		   NeedRedraw = true;
	    	   } else {
	    		   this.drawBack(can);
	    	   }
	       }				
		}

	private int mColorFrame;	
	private int mColorBack;
	private int mColorText;	
	private int mTextSpace;
	private int mFontSize;
	private CDatHolder.CDatDiskr mIsVisibleDat;
	private String mText;
	}

	/**
	 * Formatted analog value with optional units, hex, state colours and bold, shown while its
	 * visibility sensor and parent allow. Any per-wagon value slot can be chosen.
	 */
	private class CDatAnalogText extends CDat {
		private static final int VIEW_ANALOG_TEXT_SECOND_UNIT = 64;


	public CDatAnalogText(String sPar) {
		CIniParams pars = new CIniParams(sPar, ";");
		pars.getParam();
		mClientRect.left = pars.getParamInt(0);
		mClientRect.top = pars.getParamInt(0);
		mClientRect.right = mClientRect.left + pars.getParamInt(0);
		mClientRect.bottom = mClientRect.top + pars.getParamInt(0);
		mColor = pars.getParamInt(0) - 1;
		mColorBack = pars.getParamInt(0) - 1;
		mView = pars.getParamInt(0);
		// View bit 64 chooses the second unit at construction; switchDatByUnit can change it
		// later.
		mIsSecondUnit = (mView & VIEW_ANALOG_TEXT_SECOND_UNIT) > 0;
		mTextSpace = pars.getParamInt(0);
		pars.getParam(); // left text
		mDatInd = pars.getParamInt(0) - 1;
		if (!mIsSecondUnit) {
			mDat = CDatHolder.get().getAnalog(mDatInd);
		} else {
			mDat = CDatHolder.get().getAnalog2(mDatInd);
		}
		// Two more fields are skipped before the units.
		pars.getParam(); 
		pars.getParam();
		mUnits = pars.getParam();
		String sFontSize = pars.getParam();
		mFontSize =  CVisualDat.getFontSizeFromString(sFontSize);
		mParentNo = pars.getParamInt(0);
		// A sensor number of 0 gives no sensor, which checkVisible treats as always visible.
		int i = pars.getParamInt(0) - 1;
		if (i >= 0) {
			mIsVisibleDat = CDatHolder.get().getDiskr(i);
		} else {
			mIsVisibleDat = null;
		}
		
		mFontStyleBold = (pars.getParamInt(0) & 1) != 0;
		
		// The wagon position chooses which value slot of the sensor is shown.
		mWagonPos = pars.getParamInt(0); 
		mDatValue = mDat.getDatValue(mWagonPos);
		mTextRect = new Rect(mClientRect);
		if ((mView & 1) > 0) {// bordered
			mTextRect.left +=  1;
			mTextRect.top +=  1;
			mTextRect.right -=  1;
			mTextRect.bottom -=  1;
		}
		testValue = 0;
	}
	
	public void switchDatByUnit(boolean isSecondUnit) {
		if (!isSecondUnit) {
			mDat = CDatHolder.get().getAnalog(mDatInd);
		} else {
			mDat = CDatHolder.get().getAnalog2(mDatInd);
		}
		mDatValue = mDat.getDatValue(mWagonPos);
	}

	public void drawBack(Canvas can) {	// draws the frame when the background is restored
		mVisible = checkVisible(mIsVisibleDat) && checkParentVisible(mParent);
		if (mVisible) {
			if ((mView & 1) > 0) {// bordered
				CDraw.drawFrame(can, mClientRect, mColor);
			} 
		}
	}
	
	public void draw(Canvas can, boolean repaint) {
		// When hidden it only marks itself invisible. On becoming visible in an unforced pass it
		// draws its frame and forces the text.
		if (checkVisible(mIsVisibleDat) && checkParentVisible(mParent)) {
			if (!mVisible) {
				mVisible = true;
				if (!repaint) {
					repaint = true;
					drawBack(can);
				}
			}
		} else {
			mVisible = false;
			return;
		}
		if (repaint || mDatValue.Changed) {		
			// Bit 16 passes hex to the formatter and bit 8 appends the units.
			String tmstr = getTextValueA(mDat, mDatValue, (mView & 16) > 0);
			if ((mView & 8) > 0) {
				tmstr += " " + mUnits;
			}
			// Bit 2 aligns left, bit 4 right, otherwise the text is centred.
			if ((mView & 2) > 0) {
				sTextPaint.setTextAlign(Paint.Align.LEFT);
			} else if ((mView & 4) > 0) {
				sTextPaint.setTextAlign(Paint.Align.RIGHT);
			} else {
				sTextPaint.setTextAlign(Paint.Align.CENTER);
			}
			if (((mView & 32) > 0) && (mDatValue.State > 1)) { // state colors for a non-normal state
				sBackPaint.setColor(CStateColors.get().getColor(0, mDatValue.State));	
				sTextPaint.setColor(CStateColors.get().getColor(1, mDatValue.State));
			} else {
				sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));	
				// State 1 uses the palette text colour; other states use row 0 of the state
				// colours on the palette background.
				if (mDatValue.State == 1) {
					sTextPaint.setColor(CGraphObj.get().getColor(mColor));
				} else {
					sTextPaint.setColor(CStateColors.get().getColor(0, mDatValue.State));
				}
			}
			
			// Bold is set only for this text.
			if (mFontStyleBold) {
				sTextPaint.setTypeface(Typeface.DEFAULT_BOLD); 
			}
			sTextPaint.setTextSize(mFontSize);
			CDraw.drawTextRect(can, tmstr, mTextRect, 
					sTextPaint, sBackPaint, true, true, mTextSpace, true);
			// The typeface is reset because the text paint is shared with every other element.
			sTextPaint.setTypeface(Typeface.DEFAULT); 
		}
		testValue++;
	}
	private boolean mIsSecondUnit;
	private int mColor;
	private int mColorBack;
	private int mDatInd;
	private int mTextSpace;
	private CDatHolder.CDatAnalog mDat;
	private CDatHolder.CDatValueAnalog mDatValue;
	private CDatHolder.CDatDiskr mIsVisibleDat;
	private String mUnits;
	private Rect mTextRect;
	private int mFontSize;
	private boolean mFontStyleBold;
	private int testValue;
    private int mWagonPos;
}
}
