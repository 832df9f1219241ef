package com.dorlavia.lilliput;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import java.util.ArrayList;

public class CVisualDat {

	protected static Paint sBackPaint;
	protected static Paint sDashLinePaint;
	protected static Paint sLinePaint;
	protected static Paint sTextPaint;
	private CDat mDat;

	private class CDat {

		protected static final int SC_WIDTH_MIN = 18;
		protected static final int SC_WIDTH_OUT_MIN = 54;
		protected static final int TEXT_H2 = 6;
		protected static final int TEXT_H3 = 12;
		protected static final int TH_AH = 17;
		protected static final int TH_CAPT = 14;
		protected static final int TH_NEXT = 3;

		protected String	mName;
		protected int		mParentNo;
		protected int		mView;
		protected boolean	mVisible;
		protected CDat		mParent = null;
		protected Rect		mClientRect = new Rect();

		public CDat() {}

		public void drawBack(Canvas can) {}

		public void draw(Canvas can, boolean repaint) {}

		public boolean isHit(int x, int y) {
			return mClientRect.contains(x, y);
		}

		public void switchDatByUnit(boolean isSecondUnit) {}

		public boolean isDrawable() {
			return true;
		}
	}
	
	public class CLimitPos {
		
		private static final int LIMIT_CNT = 4;

		private boolean[] mUses = new boolean[LIMIT_CNT];
		private int[] mPos = new int[LIMIT_CNT];
		
		CLimitPos() {
			for (int i = 0; i < LIMIT_CNT; i++) {
				mUses[i] = false;
			}
		}

		public void setLimit(int number, boolean exist, int pos) {
			if (number >= 0 && number < LIMIT_CNT) {
				mUses[number] = exist;
				mPos[number] = pos;
			}
		}
		
	}
	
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
			mDatInd = new int[mDatCount];
			for (int i = 0; i < mDatCount; i++) {
				mDatInd[i] = mDat.get(i).index;
			}
			mInitDat = true;
		}
		
		@Override public void switchDatByUnit(boolean isSecondUnit) {
			mDat.clear(); 
			for (int i = 0; i < mDatCount; i++) {
				if (!isSecondUnit) {
					mDat.add(CDatHolder.get().getAnalog(mDatInd[i]));
				} else {
					mDat.add(CDatHolder.get().getAnalog2(mDatInd[i]));
				}
			}
		}
		
		private void initDraw() {
			mScaleTextSize = (int) Math.round(mFontSize*0.75);
			mRcDatV = new ArrayList<Rect>();
			mRcDatB = new ArrayList<Rect>();
			mY1Old = new int[mDatCount];

			
			mBackBmp = Bitmap.createBitmap(mClientRect.width(), mClientRect.height(), Bitmap.Config.ARGB_8888);
			Canvas backCan = new Canvas(mBackBmp);
			Rect Rc = new Rect(0, 0, mBackBmp.getWidth()-1, mBackBmp.getHeight()-1);
			drawGeneralBack(backCan, mView, Rc, mColorFrame, mColorBack);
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
			if (mScMax <= mScMin) mScMax += 100;
			if (mScStep == 0) mScStep = 10;
			if (mScStep > mScMax-mScMin) mScStep = mScMax-mScMin;		
			mStepCnt = (mScMax-mScMin)	/ mScStep;						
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
			backCan.drawLine(RcBars.left, RcBars.top, RcBars.right, RcBars.top, sLinePaint);
			backCan.drawLine(RcBars.left, RcBars.bottom, RcBars.right, RcBars.bottom, sLinePaint);
			backCan.drawLine(
				RcBars.left, 
				RcBars.top, 
				RcBars.left, (mView & 0x80) > 0 ? RcValues.bottom : RcBars.bottom, 
				sLinePaint
            );
			if (mDatCount > 0) {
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
					Rc1.left = txtRc.left+txtRc.right-CDat.SC_WIDTH_MIN >> 1;
					Rc1.right = Rc1.left + CDat.SC_WIDTH_MIN;
					decRect(Rc1);
					mRcDatB.add(Rc1);
					CDraw.drawSolidRect(backCan, Rc1, mColorTextBack);
				}
			}

			mKf = 0;
			if (mScMax > mScMin) {
				mKf = (double)(RcBars.bottom-RcBars.top)/(mScMax-mScMin);
			}
			for (Rect rc : mRcDatV) {
				rc.offset(mClientRect.left, mClientRect.top);
			}
			for (Rect rc : mRcDatB) {
				rc.offset(mClientRect.left, mClientRect.top);
			}
			RcBars.offset(mClientRect.left, mClientRect.top);
			for (int i = 0; i < mDatCount; i++) {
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
						int pos = RcBars.bottom - (int)Math.round((Value - mScMin)*mKf);   
						limPos.setLimit(j, true, pos);
					}
				}
				mLimitPos.add(limPos);
			}
			
			
			mInitDraw = true;
		}
		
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
					if (dat.State == 0) {
						CDraw.drawSolidRect(can, rcBar, mColorTextBack);
					} else {
						if (dat.fFloat > 0) {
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
						if (repaint) {
							CDraw.drawSolidRect(can, rcBar, mColorTextBack);
							R1.top = Y1; 
							CDraw.drawSolidRectState(can, R1, 0, dat.State);
						} else {
							// redraw only the part of the bar that changed since the last frame
							if (Y1 > mY1Old[i]) {
								R1.top = mY1Old[i];
								R1.bottom = Y1;
								CDraw.drawSolidRect(can, R1, mColorTextBack);
							}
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
	
}
