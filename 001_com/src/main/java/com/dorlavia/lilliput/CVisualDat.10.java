package com.dorlavia.lilliput;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class CVisualDat {
	
	public static boolean NeedRedraw = false;

	public static boolean IsSwitchMode = false;

	protected static Paint sTextPaint = null;
	protected static Paint sBackPaint = null;

	public class CLimitPos {
		private static final int LIMIT_CNT = 4;
		CLimitPos() {
			for (int i = 0; i < LIMIT_CNT; i++) {
				mUses[i] = false;
			}
		}
		
		public void setLimit(int index, boolean uses, int pos) {
			if (index >= 0 && index < LIMIT_CNT) {
				mUses[index] = uses;
				mPos[index] = pos;
			}
		}
		private boolean[] mUses = new boolean[LIMIT_CNT];
		private int[] mPos = new int[LIMIT_CNT]; // coordinates on screen
	}
	
	private class CDat {
		public CDat() {}
		public void drawBack(Canvas can) {}
		public void draw(Canvas can, boolean repaint) {}
		public boolean isHit(int x, int y) {
			return mClientRect.contains(x, y);
		}
		public void switchDatByUnit(boolean isSecondUnit) {
		}

		public boolean isDrawable() {
			return true;
		}

		protected static final int SC_WIDTH_MIN = 18;
		protected static final int SC_WIDTH_OUT_MIN = 54;

		protected static final int TEXT_H2 = 6;
		protected static final int TEXT_H3 = 12;
		protected static final int TH_NEXT = 3;
		
		protected static final int TH_CAPT = 12 + 2;
		
		protected static final int TH_AH = 16 + 1;
		
		protected Rect mClientRect = new Rect();
		protected int mView;		// view flags
		protected String mName;
		
		protected boolean mVisible;
		protected int mParentNo;
		protected CDat mParent = null; 
	}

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

	private class CDatTextRect extends CDat {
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
		pars.getParam();
		
		int i = pars.getParamInt(0) - 1;
		mIsVisibleDat = i >=0 ? CDatHolder.get().getDiskr(i) : null;
		mParentNo = pars.getParamInt(0);
		mFontSize =  CVisualDat.getFontSizeFromString(sFontSize);
	}
	
		public void drawBack(Canvas can) {
			mVisible = checkVisible(mIsVisibleDat) && checkParentVisible(mParent);
			if ((mView & 64) > 0 && !IsSwitchMode) {// shown only in switch mode
				mVisible = false;
			}
			if (mVisible) {
				Paint P = new Paint();
				Paint textP = new Paint();
				Rect Rc = new Rect(mClientRect);
					if ((mView & 1) > 0) {// bordered
						CDraw.drawFrame(can, Rc, mColorFrame);
						decRect(Rc);
					} 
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
		mIsSecondUnit = (mView & VIEW_ANALOG_TEXT_SECOND_UNIT) > 0;
		mTextSpace = pars.getParamInt(0);
		pars.getParam(); // left text
		mDatInd = pars.getParamInt(0) - 1;
		if (!mIsSecondUnit) {
			mDat = CDatHolder.get().getAnalog(mDatInd);
		} else {
			mDat = CDatHolder.get().getAnalog2(mDatInd);
		}
		pars.getParam(); 
		pars.getParam();
		mUnits = pars.getParam();
		String sFontSize = pars.getParam();
		mFontSize =  CVisualDat.getFontSizeFromString(sFontSize);
		mParentNo = pars.getParamInt(0);
		int i = pars.getParamInt(0) - 1;
		if (i >= 0) {
			mIsVisibleDat = CDatHolder.get().getDiskr(i);
		} else {
			mIsVisibleDat = null;
		}
		
		mFontStyleBold = (pars.getParamInt(0) & 1) != 0;
		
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
			String tmstr = getTextValueA(mDat, mDatValue, (mView & 16) > 0);
			if ((mView & 8) > 0) {
				tmstr += " " + mUnits;
			}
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
				if (mDatValue.State == 1) {
					sTextPaint.setColor(CGraphObj.get().getColor(mColor));
				} else {
					sTextPaint.setColor(CStateColors.get().getColor(0, mDatValue.State));
				}
			}
			
			if (mFontStyleBold) {
				sTextPaint.setTypeface(Typeface.DEFAULT_BOLD); 
			}
			sTextPaint.setTextSize(mFontSize);
			CDraw.drawTextRect(can, tmstr, mTextRect, 
					sTextPaint, sBackPaint, true, true, mTextSpace, true);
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

	private class CDatRect extends CDat {

public CDatRect(String sPar) {
	CIniParams pars = new CIniParams(sPar, ";");
	pars.getParam();
	mClientRect.left = pars.getParamInt(0);
	mClientRect.top = pars.getParamInt(0);
	mClientRect.right = mClientRect.left + pars.getParamInt(0);
	mClientRect.bottom = mClientRect.top + pars.getParamInt(0);
	mColorFrame = pars.getParamInt(0) - 1;
	mColorBack = pars.getParamInt(0) - 1;
	mView = pars.getParamInt(0);
}

	public  void drawBack(Canvas can) {
		drawGeneralBack(can, mView, mClientRect, mColorFrame, mColorBack);
	}
private int mColorFrame;	
private int mColorBack;
}
	
}
