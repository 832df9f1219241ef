package com.dorlavia.lilliput;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import java.util.ArrayList;

public class CVisualDat {

	protected static Paint sBackPaint;
	protected static Paint sLinePaint;
	protected static Paint sTextPaint;

	/////////////////////////////////////////////////

	private class CDat
	{
		protected static final int TH_CAPT = 14;
		protected static final int TH_AH = 17;
		protected static final int TH_NEXT = 3;
		protected static final int TEXT_H3 = 12;
		protected static final int TEXT_H2 = 6;

		protected boolean mVisible;
		protected String mName;
		protected int mParentNo;
		protected int mView; 
		protected Rect mClientRect;
		protected CDat mParent;

		protected static final int SC_WIDTH_OUT_MIN = 54;
		protected static final int SC_WIDTH_MIN = 18;

		public CDat(){ this.mParent = null;
		               this.mClientRect = new Rect();
		}

		public void drawBack(Canvas can)
		{}

		public void draw(Canvas can, boolean repaint)
		{}

		public boolean isHit(int X, int Y)
		{ return mClientRect.contains(X, Y);
		}
		
		public void switchDatByUnit(boolean visible){			
		}

  public boolean isDrawable(){return true;}

	}

	/////////////////////////////////////////////////

	public class CLimitPos{
		private static final int LIMIT_CNT = 4;
		private boolean[] mUses;
		private int[] mPos;

		CLimitPos(){
		  mUses = new boolean[LIMIT_CNT];
		  mPos = new int[LIMIT_CNT];
		  for (int i = 0; i<LIMIT_CNT; i++)
		     mUses[i]=false;
		}
		
		public void setLimit(int limit, boolean uses, int pos){
                  if ((limit<0)||(limit>=LIMIT_CNT)) return;		   	
                   mUses[limit]=uses;
                   mPos[limit]=pos;
		}		
	}	                                                                	                                	                    

	/////////////////////////////////////////////////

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
		   mCaption=params.getParam(); /* Caption,*/
		   mUnits=params.getParam(); /* Units,*/
		   mScMin=params.getParamInt(0); /* ScMin,*/
		   mScMax=params.getParamInt(0); /* ScMax,*/
		   mScStep=params.getParamInt(0); /* ScStep,*/
		   mFontSize=getFontSizeFromString(params.getParam()); /* FontSize24,*/
		   int FontStyle=params.getParamInt(0); /* FontStyle,*/
		   mFontStyleBold=(FontStyle&1)!=0; /* StyleBold,*/
           mIsAlterColor=(mView&VIEW_SCALEINNER_ALTERCOLOR)>0;
		   mScaleBmp=null;
		   mInitDraw=false;
		}

		private void initDraw()
		{
			mScaleTextSize= (int)Math.round(mFontSize*0.75);
			Rect Rc = new Rect(mClientRect);
			// ищем Rect для шкалы и ламп
			// bit 1 of the view: frame
			if ((mView&1)>0) decRect (Rc);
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
			 mScaleHeight = mScaleRect.bottom - mScaleRect.top;
			 mKf = 0;
			 if (mScMax > mScMin) mKf= (double)(mScaleHeight - TEXT_H3)/(mScMax - mScMin);

			 if ((mView&VIEW_SCALEINNER_FROMZERO)>0)
			   {
				mYStart= (int) (Math.round(mScMin * mKf)+ mScaleHeight-TEXT_H3/2);
				if (mYStart > mScaleHeight) mYStart = mScaleHeight;
				if (mYStart < 0 ) mYStart = 0;
			  }
			  else mYStart = mScaleHeight;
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
		  boolean stateChanged=mDA.State!=mDA.StateOld;
		  String tmstr=getTextValueA(mDA, mDatValue, false);
		  sTextPaint.setTextAlign(Paint.Align.CENTER);
		  sBackPaint.setColor(CGraphObj.get().getColor(mColorTextBack));
		  sTextPaint.setColor(CStateColors.get().getColor(0, mDA.State));
		  sTextPaint.setTextSize(mFontSize);
		  CDraw.drawTextRect(can, tmstr, mDigRect,sTextPaint,sBackPaint,true,true,0,true);
          int Y1; 		  
		  if (mDA.fFloat>0)
		    Y1 = (int) (Math.round((mDA.fValue - mScMin) * mKf));
		  else 
		    Y1 = (int) (Math.round((mDA.iValue - mScMin) * mKf));
		  Y1 = mScaleHeight - TEXT_H3 / 2 - Y1;
		  if (Y1 > mScaleHeight) Y1 = mScaleHeight;
		  else if (Y1 < 0) Y1 = 0;
		   
		  if ((Y1 != mY1Old)|| repaint || stateChanged){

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
		   if (!mIsAlterColor) sBackPaint.setColor(0xFF008000);
			else sBackPaint.setColor(0xFF79553D);		     
		  memCan.drawRect(R1, sBackPaint);
		  }
		  drawScale(memCan);
		  can.drawBitmap(memBmp, mScaleRect.left, mScaleRect.top, null);
          mY1Old=Y1;
		  
		  }
		}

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
		double FStep = (double)mScStep * (mScaleRect.bottom - mScaleRect.top - 12) / ((mScMax - mScMin) * 2);
	 	int Value2 = mScMin;
		int y = mScaleHeight-TH_NEXT*2;
		String str1;
		int halfWidth=mScaleWidth>>1;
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
        while (y >= 0);
	  }	
	}

	////////////////////////////////////////////////////////////////////////

	private class CDatDiskrTable extends CDat
	{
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
			   mColCnt = params.getParamInt(1); /* RawCount,*/
			   for (int i = 0; i<4; i++) mPic[i] = params.getParamInt(0); /* Pic1,...,Pic4,*/
			   mFontSize = getFontSizeFromString(params.getParam()); /* FontSize24,*/
			   mFontHeaderSize= getFontSizeFromString(params.getParam());
			   mInitDraw = false;
			   mInitDat = false;
			   mGroup = null;
		}

		private void addDat(CDatHolder.CDatDiskr dat)
		{
			mDatValue.add(dat.getDatValue(0));
			mLabels.add(dat.ShortName);
		}

		private void initDat()
		{
		   mDatValue = new ArrayList();
		   mLabels = new ArrayList();
	       CDatHolder DatHolder = CDatHolder.get();
	       if (mDiGroup > 0) {
		    mDiGroup--;
		    mGroup = DatHolder.mGroupListDiskr.GetGroup(mDiGroup);
			if (mGroup != null) {
				if ((mDatCount == 0) || (mDatCount > mGroup.GetLength()))
		    	mDatCount = mGroup.GetLength();
			  for (int i = 0; i<mDatCount; i++) addDat(mGroup.GetDat(i));
			                     }
			                         }
	       else 
		   { if ((mDatNo == 0) || (mDatNo > DatHolder.getDiskrCount())) { mDatCount = 0;return;}
		 	 else { 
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
		 if ((mView&0x10)>0)         {
		    CDraw.drawFrame(backCan,rc,mColorFrame);
		    CVisualDat.decRect(rc);	       
		   }
		 rc.offset(mClientRect.left, mClientRect.top);		 
		 }
		 mInitDraw = true;
		}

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
		  	for (int i = 0; i<mDatValue.size(); i++)
		  { datValue = mDatValue.get(i);
		    if (repaint||datValue.Changed){
		      rc=mRectDatSquare.get(i);
		      if ((datValue.iValue==0)&&(datValue.State != 0)) 
		        CDraw.drawSolidRect(can, rc,mColorBack);
		      else
		         CDraw.drawSolidRectState(can, rc, 0, datValue.State);                 
			}
        }
		}
	}

}
