/*
 * Draws data-bound screen elements onto an Android Canvas: pictures, discrete-signal texts, a
 * two-unit text and editable values. Each inner element class is built from one
 * semicolon-separated parameter line, which CIniParams reads field by field in a fixed order.
 * Rectangles are given as left, top, width and height, and 1-based colour and picture numbers are
 * stored minus one. On each draw call, an element repaints only when the caller passes repaint,
 * when it has just become visible, or when its bound data reports a change. Every text element
 * uses the two shared static paints.
 */
package com.dorlavia.lilliput;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class CVisualDat {
	/**
	 * Shared by every element and never reset between elements, so each text element sets colour,
	 * alignment and size right before drawing; otherwise it would inherit the previous element's
	 * settings.
	 */
	static protected Paint sBackPaint;
	static protected Paint sTextPaint;
	
	/**
	 * Base element: drawBack and draw do nothing, the hit test uses the client rect, and it is
	 * always drawable. Subclasses override only what they need.
	 */
	private class CDat{
		protected CDat		mParent				= null;// parent visual element
		/**
		 * Read as a raw number from the parameter line; mParent itself starts null here.
		 */
		protected int 		mParentNo;// number of the non-drawn element this one depends on
		protected boolean 	mVisible;
		protected String 	mName;
		/**
		 * Bit flags. In the text elements, bit 0 (value 1) draws a frame and shrinks the text rect
		 * to fit inside it.
		 */
		protected int       mView;// view flags
		protected Rect		mClientRect       = new Rect();// client rect the element is drawn in

		protected static final int TH_NEXT = 3; 
		protected static final int TH_AH = 17; 
		protected static final int TH_CAPT = 14;
		protected static final int SC_WIDTH_OUT_MIN = TH_AH*3+3;
		protected static final int SC_WIDTH_MIN = 18;
		protected static final int TEXT_H2 = 6;
		protected static final int TEXT_H3 = 12;
		public CDat(){
		}
		public void drawBack(Canvas can){
			
		}
		public void draw(Canvas can,boolean repaint) {
			
		}
		public boolean isHit(int x,int y){
			// Uses Android Rect.contains, which counts the left and top edges but not the right
			// and bottom ones, and is false for an empty rect.
			return mClientRect.contains(x,y);
		}
		public void switchDatByUnit(boolean isSecondUnit){
		}
		
		public boolean isDrawable(){
			return true;
		}
	}

	/**
	 * Shows one of five pictures chosen by the state of an analog value.
	 */
	private class CDatAnalogStatePicture extends CDat{
		private int [] mPic;
		private CDatHolder.CDatValueAnalog mDatValue;
		private int mColorBack;

		/**
		 * Field order is type, left, top, width, height, back colour, view, a label, DAT number,
		 * name, unit, five picture numbers, parent and wagon position. For example, left 10 with
		 * width 40 gives right 50.
		 */
		public CDatAnalogStatePicture(String sPar) {
			int datInd;
			int wagPos;
			CIniParams ipar=new CIniParams(sPar,";");
			// Text fields read into sPar are discarded; each read only moves the parser to the
			// next field.
			sPar=ipar.getParam(); // Type
			mClientRect.left=ipar.getParamInt(0); 
			mClientRect.top=ipar.getParamInt(0); 
			mClientRect.right=mClientRect.left+ipar.getParamInt(0); 
			mClientRect.bottom=mClientRect.top+ipar.getParamInt(0); 
			mColorBack=ipar.getParamInt(0)-1; 
			mView = ipar.getParamInt(0); 
			sPar=ipar.getParam(); // No of DAT
			datInd=ipar.getParamInt(0)-1;
			sPar=ipar.getParam(); // Name 
			sPar=ipar.getParam(); // Unit
			mPic = new int[5];
			for(int i=0;i<5;i++){
				mPic[i] = ipar.getParamInt(0)-1;// Picture
			}
			mParentNo=ipar.getParamInt(0); // Parent
			wagPos = ipar.getParamInt(0);
			// Bound once to the value at this wagon position of the analog at datInd. Nothing in
			// this class rebinds it.
			mDatValue = CDatHolder.get().getAnalog(datInd).getDatValue(wagPos);
		}
		public void draw(Canvas can,boolean repaint) {
			int idx_val;
			// While the parent is hidden, nothing is drawn. The first draw after it shows again
			// forces a repaint, so the picture comes back even if the value has not changed.
			if (!CVisualDat.checkParentVisible(mParent)){
				mVisible=false;
				return;
			}else if(!mVisible){
				mVisible=true;
				repaint=true;
			}
			if (repaint || mDatValue.Changed) {
				// States 1 to 4 select pictures 0 to 3. Any other state, including 0, selects
				// picture 4; for example, state 3 gives mPic[2].
				switch (mDatValue.State) {
				case 1:
					idx_val = mPic[0]; break;
				case 2:
					idx_val = mPic[1]; break;
				case 3:
					idx_val = mPic[2]; break;
				case 4:
					idx_val = mPic[3]; break;
				default:
					idx_val = mPic[4]; break;
				}
				CDraw.drawPict(can, mClientRect,idx_val,0,mColorBack);
			}
		}
	}


	/**
	 * Static picture drawn only in drawBack; draw stays the inherited no-op.
	 */
	private class CDatPicture extends CDat{
		private int mPictNo;
		
		public CDatPicture(String sPar) {
			CIniParams ipar=new CIniParams(sPar,";");
			sPar=ipar.getParam();
			mClientRect.left=ipar.getParamInt(0); 
			mClientRect.top=ipar.getParamInt(0); 
			mClientRect.right=mClientRect.left+ipar.getParamInt(0); 
			mClientRect.bottom=mClientRect.top+ipar.getParamInt(0); 
			// Read and ignored. In the other element lines this position holds the back colour.
			ipar.getParamInt(0);
			mView=ipar.getParamInt(0);
			mPictNo=ipar.getParamInt(0)-1;
		}

			
		public void drawBack(Canvas can){
            CDraw.drawPict(can,mClientRect,mPictNo,0,0);
		}
	}


    /**
     * Picture chosen from a discrete value and, in one mode, a second state signal. Both signals
     * come from unit 1 or unit 2 getters.
     */
    private class CDatDiskrPicture extends CDat {
        private static final int VIEW_DISKR_PICT_JUST_VALUE = 1<<2;
        private static final int VIEW_DISKR_PIC_SECOND_UNIT = 1<<3;
        private int[] mPic;
        private CDatHolder.CDatDiskr mDat;
        private int mDatInd;
        private int mWagonPos;
        private int mDatIndState;
        private CDatHolder.CDatDiskr mDatState;
        private CDatHolder.CDatValueDiskr mDatValue;
        private int mColorBack;
        private boolean mIsSecondUnit;

        public CDatDiskrPicture(String sPar) {
            CIniParams ipar = new CIniParams(sPar, ";");
            sPar=ipar.getParam(); // Type
            mClientRect.left=ipar.getParamInt(0);
            mClientRect.top=ipar.getParamInt(0);
            mClientRect.right=mClientRect.left+ipar.getParamInt(0);
            mClientRect.bottom=mClientRect.top+ipar.getParamInt(0);
            mColorBack=ipar.getParamInt(0)-1;
            mView = ipar.getParamInt(0);
            // Bit 3 makes the constructor use getDiskr2 for both the value and the state signal.
            mIsSecondUnit = (mView&VIEW_DISKR_PIC_SECOND_UNIT)>0;
            sPar=ipar.getParam(); // No of DAT
            mDatInd=ipar.getParamInt(0)-1;
            if(!mIsSecondUnit)mDat = CDatHolder.get().getDiskr(mDatInd);
            else mDat = CDatHolder.get().getDiskr2(mDatInd);

            sPar=ipar.getParam(); // Name
            sPar=ipar.getParam(); // Unit
            mPic = new int[5];
            for(int i=0;i<5;i++){
                mPic[i] = ipar.getParamInt(0)-1;// Picture
            }
            mDatIndState = ipar.getParamInt(0)-1;
            if(!mIsSecondUnit)mDatState = CDatHolder.get().getDiskr(mDatIndState);
            else mDatState = CDatHolder.get().getDiskr2(mDatIndState);

            mParentNo		= ipar.getParamInt(0);
            mWagonPos = ipar.getParamInt(0);
            // Bound to the current mDat. It must be refetched whenever mDat changes.
            mDatValue = mDat.getDatValue(mWagonPos);
        }
        public boolean isDrawable(){
            // Drawability depends on whether the discrete signal's value at this wagon position is
            // enabled.
            return mDat.checkDatValueEnabled(mWagonPos);
        }
        /**
         * Rebinds all three references. mDatValue is fetched after the new mDat so that it comes
         * from the right unit.
         */
        public void switchDatByUnit(boolean isSecondUnit){
            if(!isSecondUnit){
                mDat = CDatHolder.get().getDiskr(mDatInd);
                mDatValue = mDat.getDatValue(mWagonPos);
                mDatState = CDatHolder.get().getDiskr(mDatIndState);
            }else{
                mDat = CDatHolder.get().getDiskr2(mDatInd);
                mDatValue = mDat.getDatValue(mWagonPos);
                mDatState = CDatHolder.get().getDiskr2(mDatIndState);			}
        }
        public void draw(Canvas can,boolean repaint) {
            int idx_val=1;
            if (!CVisualDat.checkParentVisible(mParent)){
                mVisible = false;
                return;
            }else if(!mVisible){
                mVisible=true;
                repaint=true;
            }
            // A change in the state signal alone also triggers a redraw.
            if (repaint || mDatValue.Changed || mDatState.Changed) {
                // Bit 0 mode picks an index from 0 to 4. State 0 gives 4. Otherwise the index
                // starts at 1, drops to 0 if the value is at most 0, and gains 2 if the state
                // signal is nonzero with a positive value. For example, value 1 with an active
                // state gives mPic[3], and value 0 with an inactive state gives mPic[0].
                if ((mView&1) > 0) {
                    if(mDatValue.State==0){
                        idx_val = 4;
                    }else{
                        if (mDatValue.iValue<=0) {
                            idx_val = 0;
                        }
                        if (mDatState.State!=0 && mDatState.iValue>0) {
                            idx_val += 2;
                        }
                    }
                    idx_val = mPic[idx_val];
                } else if ((mView&VIEW_DISKR_PICT_JUST_VALUE)>0){
                    if(mDatValue.State==0){
                        idx_val = 4;
                    }else{
                        idx_val = mDatValue.iValue;
                        if(idx_val<0 || idx_val>3) idx_val = 0;
                    }
                    idx_val = mPic[idx_val];
                }else {
                    // Default mode: state 1 shows picture 1 for a positive value, but FormD 4
                    // always shows picture 0. States 2 to 4 give pictures 1 to 3, and any other
                    // state gives picture 4.
                    switch (mDatValue.State) {
                        case 1:
                            if(mDat.FormD == 4) {
                                idx_val = mPic[0];
                                break;
                            }
                            if (mDatValue.iValue>0) {
                                idx_val = mPic[1];
                                break;
                            }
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

	/**
	 * Text element whose string and colours come from one unit-1 discrete signal. It keeps the
	 * base switchDatByUnit, so it never changes unit.
	 */
	private class CDatDiskrText  extends CDat {
        private CDatHolder.CDatDiskr mDat;
        private Rect mTextRect;
        private int mTextSpace;
        private String mText;
        private int mFontSize;
        private int mColorBack;
        private int mColorText;
        public CDatDiskrText(String sPar) {
            CIniParams ipar = new CIniParams(sPar, ";");
            sPar=ipar.getParam(); // Type
            mClientRect.left=ipar.getParamInt(0);
            mClientRect.top=ipar.getParamInt(0);
            mClientRect.right=mClientRect.left+ipar.getParamInt(0);
            mClientRect.bottom=mClientRect.top+ipar.getParamInt(0);
            mColorText=ipar.getParamInt(0)-1;
            mColorBack=ipar.getParamInt(0)-1;
            mView = ipar.getParamInt(0);
            mTextSpace=ipar.getParamInt(0);
            sPar=ipar.getParam(); // No of DAT
            mDat = CDatHolder.get().getDiskr(ipar.getParamInt(0)-1);
            sPar=ipar.getParam(); // Name
            mText=ipar.getParam(); // Text
            sPar=ipar.getParam(); // FontSize.
            // Converted here once so that draw does not parse the size each time.
            mFontSize=getFontSizeFromString(sPar);	// converted once here to save time when drawing
            // Copy of the client rect. With bit 0 set it is shrunk so the text stays inside the
            // frame drawn in drawBack.
            mTextRect = new Rect(mClientRect);
            if ((mView&1)>0) {
                decRect(mTextRect);
            }
        }
        public void drawBack(Canvas can) {
            // Visibility is recomputed here and used only to decide whether to draw the frame.
            mVisible = checkParentVisible(mParent);
            if(mVisible && (mView&1)>0){
                CDraw.drawFrame(can, mClientRect, mColorText);
            }

        }
        public void draw(Canvas can, boolean repaint) {
            // Text choice: bit 2 passes mText and the value to getNText; FormD 3, 4 or 24 to 31
            // pass ShortName instead. Both give an empty string when the state is 0. Any other
            // form shows ShortName when bit 1 is set or the value is positive.
            if(repaint || mDat.Changed){
                String  tmstr;
                boolean bTrans= false;
                int BackColor = 0;// for a discrete value the background colour depends on its state
                int TextColor;
                boolean isOpaque                = true;
                boolean isClipped               = true;
                boolean isVerticalCentered      = true;
                if ((mView&4)>0){
                    if(mDat.State!=0){
                        tmstr = getNText(mText,mDat.iValue);
                    }else{
                        tmstr = "";
                    }
                }else if((mDat.FormD==4 || mDat.FormD==3 ) || (mDat.FormD>=24 && mDat.FormD<=31 )){
                    if(mDat.State != 0){
                        tmstr = getNText(mDat.ShortName,mDat.iValue);
                    }else{
                        tmstr = "";
                    }
                }else if((mView&2)>0 || mDat.iValue >0){
                    tmstr = mDat.ShortName;
                }else{
                    tmstr = "";
                }
                // Bit 1 clear uses fixed colours. A stored back colour of 0 or less, meaning a
                // configured 1 or less, makes the element transparent.
                if((mView&2)==0){
                    TextColor 	= CGraphObj.get().getColor(mColorText);
                    if (mColorBack<=0){
                        bTrans 		= true;
                    }else{
                        BackColor 	= CGraphObj.get().getColor(mColorBack);
                    }
                }else{
                    // Bit 1 set uses state colours. For FormD 4, state 2 takes the state-0 column
                    // of the state colour table, other states above 1 take their own column, and
                    // states 0 and 1 keep the configured colours.
                    boolean BackColorEnable	= (mColorBack>0);
                    if(mDat.FormD==4){
                        if((mDat.State!=1) && (mDat.State!=0)){
                            if(mDat.State == 2){
                                BackColor 	= CStateColors.get().getColor(0, 0);
                                TextColor 	= CStateColors.get().getColor(1, 0);
                            }else{
                                BackColor 	= CStateColors.get().getColor(0, mDat.State);
                                TextColor 	= CStateColors.get().getColor(1, mDat.State);
                            }
                        }else{
                            BackColor 	= CGraphObj.get().getColor(mColorBack);
                            TextColor 	= CGraphObj.get().getColor(mColorText);
                        }
                    }else if((mDat.FormD==3) || ((mDat.FormD>=24) && (mDat.FormD<=31 ))){
                        if((mDat.State!=1) && (mDat.State!=0)){
                            BackColor 	= CStateColors.get().getColor(0, mDat.State);
                            TextColor 	= CStateColors.get().getColor(1, mDat.State);
                        }else{
                            BackColor 	= CGraphObj.get().getColor(mColorBack);
                            TextColor 	= CGraphObj.get().getColor(mColorText);
                        }
                    }else{
                        // Other forms take state colours when the value is positive, or when the
                        // state is 0 and a back colour is configured. Without a back colour the
                        // element turns transparent and blank.
                        if(mDat.iValue >0 || (mDat.State == 0 && BackColorEnable)){
                            BackColor 	= CStateColors.get().getColor(0, mDat.State);
                            TextColor 	= CStateColors.get().getColor(1, mDat.State);
                        }else {
                            TextColor 	= CGraphObj.get().getColor(mColorText);
                            if (BackColorEnable){
                                BackColor 	= CGraphObj.get().getColor(mColorBack);
                            }else{
                                bTrans = true;
                                tmstr = "";
                            }
                        }
                    }
                }
                sBackPaint.setColor(BackColor);
                sTextPaint.setColor(TextColor);
                sTextPaint.setTextAlign(Paint.Align.CENTER);
                sTextPaint.setTextSize(mFontSize);
                // When transparent, nothing at all is drawn for this element on this pass.
                if(!bTrans)CDraw.drawTextRect(can, tmstr, mTextRect, sTextPaint, sBackPaint, isOpaque, isClipped, mTextSpace, isVerticalCentered);
            }
        }
    }

	/**
	 * Shows a text built from the low two bits of the same discrete signal in unit 1 and unit 2.
	 */
	public class CDatLeadCabinText extends CDat {
		private int mColor;
		private int mColorBack;
		private int mTextSpace;
		private Rect mTextRect;
		private String mTextOn;
		private String mTextOff;
		private int mFontSize;
		private String mText;
		private int mOldValue;
		public CDatHolder.CDatDiskr mDatU1;
		public CDatHolder.CDatDiskr mDatU2;
		public CDatLeadCabinText(String sPar) {
			CIniParams ipar=new CIniParams(sPar,";");
			sPar=ipar.getParam(); // Type
			mClientRect.left=ipar.getParamInt(0); 
			mClientRect.top=ipar.getParamInt(0); 
			mClientRect.right=mClientRect.left+ipar.getParamInt(0); 
			mClientRect.bottom=mClientRect.top+ipar.getParamInt(0); 
			mColor=ipar.getParamInt(0)-1; 
			mColorBack=ipar.getParamInt(0)-1;
			mView = ipar.getParamInt(0); 
			mTextSpace=ipar.getParamInt(0);
			sPar=ipar.getParam(); // No of DAT
			int datInd = ipar.getParamInt(0)-1;
			// Both units use the same signal index.
			mDatU1 = CDatHolder.get().getDiskr(datInd);
			mDatU2 = CDatHolder.get().getDiskr2(datInd);
			mText=ipar.getParam(); // Name
			sPar=ipar.getParam(); // FontSize.
			mFontSize=getFontSizeFromString(sPar);	// converted once here to save time when drawing
			mParentNo		= ipar.getParamInt(0);
			mTextRect = new Rect(mClientRect);
			if ((mView&1)>0) {
				decRect(mTextRect);
			}
		}
		public void drawBack(Canvas can){
			mVisible = checkParentVisible(mParent);
			if(mVisible && (mView&1)>0){
				CDraw.drawFrame(can, mClientRect, mColor);
			}
		}
		/**
		 * Values 1, 2 and 3 map to fixed labels. Any other value gives an empty string.
		 */
		private String getUnitStr(int val){
			String S = "";
			switch(val){
			case 1:	S="A";break;
			case 2:	S="\u0411";break;
			case 3:	S="A i \u0411";break;
			}
			return S;
		}
		/**
		 * Adds a fixed escaped prefix and a loco number: CGeneral.lokoNoUnit2 for the second unit,
		 * CIsdInfo LocoSN otherwise.
		 */
		private String getUnitStrWithLokoNo(int val, boolean isSecondUnit){
			String S = getUnitStr(val);
			if(isSecondUnit) S  += " \u2116"+Integer.toString(CGeneral.lokoNoUnit2); 
			else S += " \u2116"+Integer.toString(CIsdInfo.get().LocoSN);
			return S;
		}
		private String getValueStringSingleUnit(){
        	// Only the low two bits count; for example, iValue 6 gives 2.
        	int val1=(mDatU1.iValue&3);
			return val1==0?"\u041d\u0435\u043c\u0430\u0454" : "A";
		}
        /**
         * Both zero gives the fixed escaped text, both nonzero joins both labels, and otherwise
         * only the nonzero unit's label is shown. For example, val1 1 and val2 0 gives the label
         * for 1 followed by the unit-1 loco number.
         */
        private String getValueStringTwoUnit(){
        	int val1=(mDatU1.iValue&3);
        	int val2=(mDatU2.iValue&3);
			return val1==0 && val2==0?"\u041d\u0435\u043c\u0430\u0454" : (
					val1!=0 && val2!=0 ? getUnitStrWithLokoNo(val1,false)+" i "+getUnitStrWithLokoNo(val2,true):
					val1!=0 ? getUnitStrWithLokoNo(val1, false):getUnitStrWithLokoNo(val2, true));
		}
		public void draw(Canvas can,boolean repaint) {
			String tmstr;
			if (!CVisualDat.checkParentVisible(mParent)){
				mVisible=false;
			}else{
				if(!mVisible){
					mVisible=true;
					repaint=true;
					// Redraws the frame when the element reappears. It also sets mVisible again
					// from the parent.
					drawBack(can);
				}
				if(repaint || mDatU1.Changed || mDatU2.Changed){
					// The global two-unit flag decides whether unit 2 contributes to the text.
					if(CGeneral.isTwoUnitsWork){
						tmstr = getValueStringTwoUnit();
					}else{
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
	 * Shows an edited value as on/off text or value text, with optional units and prefix, and an
	 * alignment set by view bits. Bits 5 and 6 report whether it can be edited and whether a
	 * password is needed.
	 */
	public class CDatEditedText extends CDat {
		private final static int VIEW_EDITEDTEXT_EDITABLE = 1<<5;
		private final static int VIEW_EDITEDTEXT_NEEDPASSWORD = 1<<6;
		private final static int VIEW_EDITEDTEXT_SHOWPREFIX = 1<<7;
		private int mColor;
		private int mColorBack;
		private int mTextSpace;
		private Rect mTextRect;
		private String mTextOn;
		private String mTextOff;
		private String mUnits;
		private int mFontSize;
		private String mText;
		private int mOldValue;
		private boolean mIsShowPrefix;
		public CEditedDatHolder.CEditedDat mDat;
		public CDatEditedText(String sPar) {
			CIniParams ipar=new CIniParams(sPar,";");
			sPar=ipar.getParam(); // Type
			mClientRect.left=ipar.getParamInt(0); 
			mClientRect.top=ipar.getParamInt(0); 
			mClientRect.right=mClientRect.left+ipar.getParamInt(0); 
			mClientRect.bottom=mClientRect.top+ipar.getParamInt(0); 
			mColor=ipar.getParamInt(0)-1; 
			mColorBack=ipar.getParamInt(0)-1;
			mView = ipar.getParamInt(0); 
			mTextSpace=ipar.getParamInt(0);
			sPar=ipar.getParam(); // No of DAT
			// May be null. Both the constructor's type check and draw guard against it.
			mDat = CEditedDatHolder.get().getDat(ipar.getParamInt(0)-1);
			sPar=ipar.getParam(); // Name
			mText=ipar.getParam(); // Name
			mUnits=ipar.getParam(); // Units
			sPar=ipar.getParam(); // FontSize.
			mFontSize=getFontSizeFromString(sPar);	// converted once here to save time when drawing
			mParentNo		= ipar.getParamInt(0);
			mTextRect = new Rect(mClientRect);
			if ((mView&1)>0) {
				decRect(mTextRect);
			}
			// type 0: on/off control value
			if(mDat!=null && mDat.GetType()==0){
				if (mText.length() > 0) {
					mTextOff = getNText(mText, 0);
					mTextOn = getNText(mText, 1);
				} else {
					mTextOff = "OFF";
					mTextOn = "ON";
				}
			}
			mIsShowPrefix=(mView & VIEW_EDITEDTEXT_SHOWPREFIX) > 0;
		}
		public void drawBack(Canvas can){
			mVisible = checkParentVisible(mParent);
			if(mVisible && (mView&1)>0){
				CDraw.drawFrame(can, mClientRect, mColor);
			}
		}
		public void draw(Canvas can,boolean repaint) {
			// A null value is treated the same as a hidden parent.
			if(checkParentVisible(mParent) && mDat!=null){
				if(!mVisible){
					mVisible=true;
					repaint=true;
					drawBack(can);
				}
				int Value 			= mDat.getValue();
				// Changes are found by comparing with mOldValue, which starts at 0. Forcing a
				// repaint on becoming visible keeps an initial 0 from suppressing the first draw.
				if(repaint || Value!=mOldValue){
					String tmstr 		= "";
					// Types other than 0 and 1 leave the text empty.
					switch(mDat.GetType()){
					case 0:
						tmstr 	= Value == 0 ? mTextOff : mTextOn;
						break;
					case 1:
						tmstr = mDat.getValueText();
						break;
					}
					// Units are appended first and the prefix is added after, so a prefix T=,
					// value 20 and units C give "T=20 C".
					if ((mView&8)>0) {
						tmstr =tmstr+" "+mUnits;
					}
					if(mIsShowPrefix){
						tmstr = mText + tmstr;
					}
					// Bit 1 (left) wins over bit 2 (right); with neither set the text is centred.
					if ((mView&2)>0) {
						sTextPaint.setTextAlign(Paint.Align.LEFT);
					} else if ((mView&4)>0) {
						sTextPaint.setTextAlign(Paint.Align.RIGHT);
					} else {
						sTextPaint.setTextAlign(Paint.Align.CENTER);
					}
					sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
					sTextPaint.setColor(CGraphObj.get().getColor(mColor));
					sTextPaint.setTextSize(mFontSize);
					CDraw.drawTextRect(can, tmstr, mTextRect, sTextPaint, sBackPaint, true, true, mTextSpace, true);
					// Stored only after drawing, so a change that arrives while hidden is shown
					// once the element is visible again.
					mOldValue = Value;
				}
			}else{
				mVisible=false;
			}
		}
		public boolean isNeedPassword(){
			return (mView & VIEW_EDITEDTEXT_NEEDPASSWORD) > 0;
		}
		public boolean isEditable(){
			return (mView & VIEW_EDITEDTEXT_EDITABLE) > 0;
		}
		
	}
}
