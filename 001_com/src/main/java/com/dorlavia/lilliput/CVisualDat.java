package com.dorlavia.lilliput;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class CVisualDat
{
	public static final int FONT_STYLE_MASK_BOLD = 1;
	public static final int VIEW_AN_TEXT_STATE_BACKGROUND = 32;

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

	public static int BUTTON_TYPE_GENERAL = 0;
	public static int BUTTON_TYPE_GO_TO_KADR = 1;
	public static int BUTTON_TYPE_GO_TO_SPEC_KADR = 2;

	public static int sLastCreatedItemId;

	private static CDat sNullDat = null;

	public static final int COLOR_SYGNAL_TEXT = 0xffffffff;
	public static final int COLOR_SYGNAL = 0xff008080;

	public static final int COLOR_ORANGE = 0xfffbad1e;
	public static final int COLOR_YEL2 = 0xffd4d293;
	public static final int COLOR_RED2 = 0xffc00c0c;

	public static final int COLOR_SCALE1 = 0xff008000;
	public static final int COLOR_SCALE2 = 0xff79553d;

	public static final double FONT_SIZE_COEF = 1.25;

	protected static Paint  sTextPaint;
	protected static Paint  sLinePaint;
	protected static Paint  sBackPaint;
	protected static Paint  sAddPaint;
	protected static Paint  sDashLinePaint;

	protected static boolean sIsStaticInit = false;
	public static boolean NeedRedraw = false;
	public static boolean IsSwitchMode = false;
	public static CDatSwitcher sLastDatSwitcher = null;
	public static CDatScaleInner2WithLimiter sLastDatScaleInner2WithLimiter = null;
	public static CDatEditedText sLastDatEditedText = null;
	public static CDatButton sLastButton = null;
	protected static boolean sIsAlterColor = false;

	private class CDatPicture extends CDat
	{
		private int mPictNo;

		public CDatPicture(String S)
		{
			CIniParams p = new CIniParams(S, ";");
			p.getParam();

			mClientRect.left = p.getParamInt(0);
			mClientRect.top = p.getParamInt(0);
			mClientRect.right = mClientRect.left + p.getParamInt(0);
			mClientRect.bottom = mClientRect.top + p.getParamInt(0);
			p.getParamInt(0);
			mView = p.getParamInt(0);
			mPictNo = p.getParamInt(0) - 1;
		}

		@Override
		public void drawBack(Canvas can)
		{
			CDraw.drawPict(can, mClientRect, mPictNo, 0, 0);
		}
	}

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

	private class CDat
	{
		protected CDat				mParent = null;

		protected Rect				mClientRect = new Rect();
		protected int				mParentNo;
		protected int				mView;
		
		protected boolean			mVisible;


		protected final static int	TH_CAPT = 14;
		protected final static int	TH_NEXT = 3;
		protected final static int	TH_AH = 17;

		protected final static int	TEXT_H2 = 6;
		protected final static int	TEXT_H3 = 12;
		
		protected final static int	SC_WIDTH_MIN = 18;
		protected final static int	SC_WIDTH_OUT_MIN = 54;

		
		public CDat()
		{
		}

		public void drawBack(Canvas can)
		{
		}

		public void draw(Canvas can, boolean reDrawBuf)
		{
		}

		protected String				mName;
		public boolean isHit(int x, int y)
		{
			return mClientRect.contains(x, y);
		}

		public void switchDatByUnit(boolean ToSecond)
		{
		}
		
		public boolean isDrawable()
		{
			return true;
		}
	}

	private CDat mDat;
	
	public CVisualDat(String s)
	{
		if (!sIsStaticInit)
		{
			sTextPaint = new Paint();
			sLinePaint = new Paint();
			sBackPaint = new Paint();
			sDashLinePaint = new Paint();
			sDashLinePaint.setStyle(Paint.Style.STROKE);
			sAddPaint = new Paint();
			sAddPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
			int dashWidth = 10;
			sDashLinePaint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashWidth}, 0));
			sIsStaticInit = true;
		}
		
		String Params[] = s.split(";", 2);

		if (Params.length < 2)
		{
			mDat = getNullDat();
		}
		else
		{
			int iTypeCmd = CTools.strToInt(Params[0], -1);
			switch (iTypeCmd)
			{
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
			
			sLastCreatedItemId = iTypeCmd;
		}

	}
	
	public static int getFontSizeFromString(String S)
	{
		int fsize = CTools.strToInt(S, 0);
		if (fsize <= 0) fsize = 10;
			
		return (int)Math.round(fsize * FONT_SIZE_COEF);
	}
	
	public static int normToFontSize(int N, int fontSize)
	{
		return (int)Math.round(N * fontSize / 12.5);
	}

	private static String getTextValueA(CDatHolder.CDatAnalog dat, CDatHolder.CDatValueAnalog datValue, boolean isHex)
	{
		String S = "";
		if (datValue.State == 0)
		{
			S = "--";
		}
		else if (dat.FormA == 41)
		{
			if (dat.PdDi.get(0).State != 0 && dat.PdDi.get(0).iValue > 0)
			{
				if (datValue.iValue > 2)
				{
					S = String.format("%d", Integer.valueOf(dat.iValue - 2));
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
			else if (CIsdInfo.get().SysVersion == 9)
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
			// Low 28 bits hold the coordinate, the high nibble selects the hemisphere letter
			S = String.format("%.4f", Float.valueOf((datValue.iValue & 0xfffffff) / 10000.0F));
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
			if (!isHex)
				S = String.format("%d", Integer.valueOf(datValue.iValue));
			else
				S = String.format("%X", Integer.valueOf(datValue.iValue));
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


	private CDat getNullDat()
	{
		if (sNullDat == null)
		{
			sNullDat = new CDat();
		}
		return sNullDat;
	}


	public int getParentNo()
	{
		return mDat.mParentNo;
	}


	public void setParent(CVisualDat parent)
	{
		mDat.mParent = parent.mDat; 
	}


	protected static void decRect(Rect Rc)
	{
		Rc.left++;
		Rc.right--;
		Rc.top++;
		Rc.bottom--;
	}

	protected static void decRect(Rect Rc, int D)
	{
		Rc.left += D;
		Rc.right -= D;
		Rc.top += D;
		Rc.bottom -= D;
	}

	protected static void decRect(RectF Rc, int D)
	{
		Rc.left += D;
		Rc.right -= D;
		Rc.top += D;
		Rc.bottom -= D;
	}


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
	
	protected static boolean checkVisible(CDatHolder.CDatDiskr D)
	{
		if (D == null) return true;
		return ((D.iValue > 0) && (D.State != 0) && (D.State != 5));
	}

	protected static boolean checkParentVisible(CDat P)
	{
		if (P == null) return true;
		return P.mVisible;
	}
	
	protected static String getNText(String S, int N)
	{
		String V[] = S.split("/");
		if (N < 0 || N >= V.length)
			return "";
		return V[N];
	}


	protected static int getLimitColor(int Lim)
	{
		int Col = (Lim == 1 || Lim == 2) ? 0 : 1;
		return (Col == 1) ? COLOR_RED2 : COLOR_YEL2;			
	}
	
	public class CDatButton extends CDat
	{
		private int mEdgeRadius = 5;
		private int mColorBack;
		private int mColorFrame;
		private int mColorText;
		private String mText;
		private int mFontSize;

		private int mType;
		private int mTag;

		private int mPushedCnt = 0;
		private boolean mInitDraw = false;
		private boolean mIsPushedState = false;
		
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
			mTag = p.getParamInt(-1);

		}

		public void draw(Canvas can, boolean reDrawBuf)
		{
			if (!reDrawBuf)
			{
				if (mPushedCnt > 0)
				{
					if (mPushedCnt == 2) mIsPushedState = true;
					drawBack(can);
					mIsPushedState = false;
					
					mPushedCnt--;
				}
			}
			else
			{
				mPushedCnt = 0;
			}
		}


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

			sLinePaint.setStrokeWidth(1);
			
			sTextPaint.setColor(clrText);
			sTextPaint.setTextAlign(Paint.Align.CENTER);
			sTextPaint.setTextSize(mFontSize);

			CDraw.drawTextRect(can, mText, mClientRect, sTextPaint, null, false, true, 0, true);

		}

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

		public int getFlag() {
			return mView;
		}
		
		public int getType() {
			return mType;
		}
	}
	
}
