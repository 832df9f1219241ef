/*
 * Draws a vertical bar gauge showing one or two analog readings on an Android Canvas. CDatScale
 * reads its geometry, colors, view bit flags, data indices, caption, short names, units, scale
 * range and font from a semicolon-separated parameter string, and gets its readings through
 * CDatHolder. The first drawBack call runs initDraw, which computes every rectangle, the
 * pixels-per-unit factor, the zero level and the limit marker positions. Until that happens
 * mDatCnt stays zero, so draw paints nothing. drawBack paints the static parts (frame, caption,
 * units, scale ticks), while draw repaints each bar either fully or only the strip between its old
 * and new level, then prints the value and the limit lines.
 */
package com.dorlavia.lilliput;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import java.util.ArrayList;

public class CVisualDat {

	/**
	 * Holds up to four horizontal limit markers for one bar: a use flag and a y pixel position for
	 * each. initDraw fills slots 0 to 3 from LoRed, LoYel, HiYel and HiRed, and setLimit ignores
	 * any index outside 0..3.
	 */
	public class CLimitPos
	{
		private static final int LIMIT_CNT = 4;
		
		private boolean[] mUses;  //limit used
		private int[] mPos;  //y coord limit

		CLimitPos()
		{
			mUses = new boolean[LIMIT_CNT];
			mPos = new int[LIMIT_CNT];
			for (int i = 0; i < LIMIT_CNT; i++)
				mUses[i] = false;
		}
		
		public void setLimit(int ind, boolean select, int pos)
		{
			if (ind >= 0 && ind < LIMIT_CNT)
			{
				mUses[ind] = select;
				mPos[ind] = pos;
			}
		}
	}

	/**
	 * Paints shared by every instance; callers set color, size and alignment right before each
	 * text or line call, because another item may have changed them.
	 */
	protected static Paint sTextPaint;
	protected static Paint sBackPaint;
	protected static Paint sLinePaint;
	
	
	/**
	 * Base visual item: keeps the client rectangle used for hit testing, plus drawing and
	 * unit-switch hooks that do nothing unless a subclass overrides them.
	 */
	private class CDat
	{
		protected static final int SC_WIDTH_MIN = 18;
		/**
		 * Bars are at least SC_WIDTH_MIN wide; in initDraw, free width beyond SC_WIDTH_OUT_MIN is
		 * partly shared out to widen them.
		 */
		protected static final int SC_WIDTH_OUT_MIN = SC_WIDTH_MIN*3;

		protected static final int TEXT_H2 = 6;
		protected static final int TEXT_H3 = 12;
		protected static final int TH_CAPT = 14; //height of caption text
		protected static final int TH_NEXT = 3; //interval to next text string
		/**
		 * Row height for the value text; it is scaled to the real font by normToFontSize.
		 */
		protected static final int TH_AH = TH_CAPT + TH_NEXT;
		
		protected String mName;
		protected int mView;  //display mode
		protected int mParentNo;
		protected boolean mVisible;

		protected CDat mParent;
		protected Rect mClientRect;

		public CDat()
		{
			mParent = null;
			mClientRect = new Rect();
		}

		public void drawBack(Canvas can) {}

		public void draw(Canvas can, boolean repaint) {}

		public boolean isHit(int x, int y)
		{
			// Rect.contains counts the left and top edges as inside and the right and bottom edges
			// as outside.
			return mClientRect.contains(x, y);  //are point touched item?
		}

		//switch dat by unit 1 / 2
		public void switchDatByUnit(boolean twoUnit) {

		}

		public boolean isDrawable()
		{
			return true;
		}
	}

	/**
	 * Scale with up to two bars beside it; view bit 4 puts a bar on the left, bit 8 on the right.
	 */
	private class CDatScale extends CDat
	{
		private int mDatCnt; //number of dats 1 or 2

		private String mCaption;
		private String[] mShortName;
		private int[] mDatInd;
		private String mUnits;
		
		private int mColorBack;
		private int mColor;
		private int mColorText;  //text color
		private int mColorTextBack;  //text background color
		private int mTextSpace;
		private int mScMin;  //scale minimum
		private int mScMax;
		private int mScStep;  //scale step

		private int mFontSize;  //text size, specify
		
		private int mYStart;
		
		/**
		 * The constructor always fills both slots, even when the view shows only one bar.
		 */
		private CDatHolder.CDatAnalog[] mDA;  //array from 1-2 CDatAnalog
		private CDatHolder.CDatValueAnalog[] mDatValue;
		
		private Rect mCaptionRect;
		private Rect mUnitsRect;
		private Rect mScaleRect;
		private Rect[] mBarRect;
		private Rect[] mDigRect;
		
		
		ArrayList<CLimitPos> mLimitPos;
		
		private int mScaleTextSize;

		/**
		 * Top y of each bar as last drawn, so draw can repaint only the part that changed.
		 */
		private int[] mY1Old;

		/**
		 * Pixels per scale unit; zero when the range is empty or no bar is shown.
		 */
		private double mKf;
		
		private boolean mInitDraw;
		
		public CDatScale(String sPar)
		{
			super();
			CIniParams prm = new CIniParams(sPar, ";");
			String AddS;
			// Fields are read in order, and the groups are separated by getParam calls whose
			// results are dropped.
			prm.getParam();
			mClientRect.left = prm.getParamInt(0);
			mClientRect.top = prm.getParamInt(0);
			mClientRect.right = mClientRect.left + prm.getParamInt(0);
			mClientRect.bottom = mClientRect.top + prm.getParamInt(0);
			
			// One is subtracted from each color index read from the string.
			mColor = prm.getParamInt(0) - 1;
			mColorBack = prm.getParamInt(0) - 1;
			mView = prm.getParamInt(0);
			mColorText = prm.getParamInt(0) - 1;
			mColorTextBack = prm.getParamInt(0) - 1;
			mTextSpace = prm.getParamInt(0);
			
			prm.getParam();
			mDatInd = new int[2];
			mDA = new CDatHolder.CDatAnalog[2];
			mDatValue = new CDatHolder.CDatValueAnalog[2];
			// Both data indices are read and resolved, whichever bars the view shows.
			for (int i = 0; i < 2; i++)
			{
				mDatInd[i] = prm.getParamInt(0) - 1;
				mDA[i] = CDatHolder.get().getAnalog(mDatInd[i]);
				mDatValue[i] = mDA[i].getDatValue(0);
			}
			prm.getParam();
			mCaption = prm.getParam();
			
			mShortName = new String[2];
			AddS = prm.getParam();
			// Short names are a comma-separated sub-list, one per bar.
			CIniParams prmA = new CIniParams(AddS, ",");
			for (int i = 0; i < 2; i++)
			{
				mShortName[i] = prmA.getParam();
			}
			
			mUnits = prm.getParam();
			
			mScMin = prm.getParamInt(0);
			mScMax = prm.getParamInt(0);
			mScStep = prm.getParamInt(0);
			mFontSize = CVisualDat.getFontSizeFromString(prm.getParam());
			
			mInitDraw = false;
		}

		@Override
		public void switchDatByUnit(boolean twoUnit)
		{
			for (int i = 0; i < 2; i++)
			{
				if (!twoUnit)
					mDA[i] = CDatHolder.get().getAnalog(mDatInd[i]);
				else
					mDA[i] = CDatHolder.get().getAnalog2(mDatInd[i]);
				mDatValue[i] = mDA[i].getDatValue(0);
			}
		}

		private void initDraw()  //size for view
		{
			int ScaleW; //width of scale rect
			Rect Rc;
			int TextHeight;
			
			// Scale text is three quarters of the font size, e.g. 16 gives 12.
			mScaleTextSize = (int)Math.round(mFontSize*0.75);
			
			mDatCnt = 0;
			if ((mView&4) > 0)
				mDatCnt++;
			if ((mView&8) > 0)
				mDatCnt++;
	
			int AddW = 0;
			// Example: width 100 with two bars gives OutW = 100 - 36 = 64, which is above 54, so
			// AddW = (64 - 54) / 5 = 2 and ScaleW = 20.
			int OutW = mClientRect.right - mClientRect.left - mDatCnt*SC_WIDTH_MIN;
			if (OutW > SC_WIDTH_OUT_MIN)
				AddW = (OutW - SC_WIDTH_OUT_MIN) / 5;
			ScaleW = AddW + SC_WIDTH_MIN;
	
			//text height in pixel
			int TH = CVisualDat.normToFontSize(TH_AH, mFontSize);
			TextHeight = CVisualDat.normToFontSize(TH_CAPT, mScaleTextSize);
			// Half a text height is trimmed from the top and bottom of the scale so the end
			// labels, centred on their ticks, stay inside.
			int TH3 = TextHeight>>1;
			
			Rc = new Rect(mClientRect);
			if ((mView&1) > 0)   //draw frame
				decRect(Rc);
			if ((mView&0x10) > 0) //draw caption
			{
				mCaptionRect = new Rect(Rc);
				mCaptionRect.top = mCaptionRect.top + mTextSpace;
				mCaptionRect.bottom = mCaptionRect.top + TextHeight;
				Rc.top = mCaptionRect.bottom;
			}

			//draw units
			if ((mView&0x420) > 0) //for dat ind
			{
				mUnitsRect = new Rect(Rc);
				mUnitsRect.bottom = mUnitsRect.top + TextHeight;
				Rc.top = mUnitsRect.bottom;
			}
			
			mScaleRect = Rc;
			// Space is reserved at the bottom: mTextSpace + 3, plus the value row if bit 0x40 is
			// set, plus one text line if bit 0x100 is set.
			mScaleRect.bottom = mScaleRect.bottom - (mTextSpace + 3);
			if ((mView&0x40) > 0)
				mScaleRect.bottom = mScaleRect.bottom - TH;
			if ((mView&0x100) > 0)
				mScaleRect.bottom = mScaleRect.bottom - TextHeight;

			//leave room for the bars beside the scale
			if ((mView&4) > 0) //scale on left
				mScaleRect.left = mScaleRect.left + mTextSpace + ScaleW;
			if ((mView&8) > 0) //scale on right
				mScaleRect.right = mScaleRect.right - mTextSpace - ScaleW;

			mScaleRect.top = mScaleRect.top + TH3;
			mScaleRect.bottom = mScaleRect.bottom - TH3;

			//define bars rectangles
			mBarRect = new Rect[2];
			// Bars sit outside the scale on the chosen sides. With only the right bar shown it
			// goes into slot 0, so a bar's index follows the order of the shown bars, not its
			// side.
			switch (mView&12)
			{
	
			case 4: //left
				mBarRect[0] = new Rect(mScaleRect);
				mBarRect[0].right = mBarRect[0].left;
				mBarRect[0].left -= ScaleW;
				break;
			case 8: //right
				mBarRect[0] = new Rect(mScaleRect);
				mBarRect[0].left = mBarRect[0].right;
				mBarRect[0].right += ScaleW;
				break;
			case 12: //both
				mBarRect[0] = new Rect(mScaleRect);
				mBarRect[0].right = mBarRect[0].left;
				mBarRect[0].left -= ScaleW;
				mBarRect[1] = new Rect(mScaleRect);
				mBarRect[1].left = mBarRect[1].right;
				mBarRect[1].right += ScaleW;
				break;
			}
			
			//draw numbers position
			mDigRect = new Rect[2];
			// The value row runs across the bottom of the client rect; with two bars it is split
			// at its midpoint.
			if ((mView&0x40) > 0 && mDatCnt>0) //draw numbers
			{
				mDigRect[0] = new Rect(mClientRect);
				mDigRect[0].bottom = mDigRect[0].bottom - mTextSpace;
				mDigRect[0].left = mDigRect[0].left + mTextSpace;
				mDigRect[0].right = mDigRect[0].right - mTextSpace;
				mDigRect[0].top = mDigRect[0].bottom - TH;
				if (mDatCnt == 2)
				{
					mDigRect[1] = new Rect(mDigRect[0]);
					mDigRect[0].right = (mDigRect[0].left + mDigRect[0].right) >> 1;
					mDigRect[1].left = mDigRect[0].right;
				}
			}

			mKf = 0;
			// Example: scale height 200 px with min 0 and max 100 gives 2 px per unit.
			if ((mScMax > mScMin) && (mDatCnt > 0))
				mKf = (double)(mScaleRect.bottom - mScaleRect.top) / (mScMax - mScMin);

			// Bars grow from the pixel level of value zero. Example: min -50 and mKf 2 put mYStart
			// 100 px above the bottom, clamped to the scale.
			if ((mView&0x200) > 0) //draw zero level
			{
				mYStart = mScaleRect.bottom + (int)Math.round(mScMin*mKf);
				if (mYStart > mScaleRect.bottom)
					mYStart = mScaleRect.bottom;
				if (mYStart < mScaleRect.top)
					mYStart = mScaleRect.top;
			}
			else
				mYStart = mScaleRect.bottom;
			
			mLimitPos = new ArrayList<CLimitPos>();
			
			// For each shown bar, bit j of MaskLm enables threshold j. Its y is bottom - (value -
			// min) * mKf and is not clamped to the bar.
			for (int i = 0; i < mDatCnt; i++)
			{
				CLimitPos limPos = new CLimitPos();
				for (int j = 0; j < 4; j++)
				{
					if ((mDA[i].MaskLm&(1<<j)) > 0)
					{
						float Value = 0;
						switch (j)
						{
						case 0:
							Value = mDA[i].LoRed;
							break;
						case 1:
							Value = mDA[i].LoYel;
							break;
						case 2:
							Value = mDA[i].HiYel;
							break;
						case 3:
							Value = mDA[i].HiRed;
							break;
						}
						int pos = mBarRect[i].bottom - (int)Math.round((Value - mScMin)*mKf);
						
						limPos.setLimit(j, true, pos);
					}
				}
				
				mLimitPos.add(limPos);
			}

			//end init
			mY1Old = new int[2];
			// Each bar's previous level starts at its bottom edge.
			for (int i = 0; i < 2; i++)
				mY1Old[i] = mBarRect[i]!=null ? mBarRect[i].bottom : 0;

			mInitDraw = true;
		}

		@Override
		public void drawBack(Canvas can)
		{
			// Layout is built lazily here, so drawBack must run before draw is useful.
			if (!mInitDraw)
				initDraw();
						
			// The low two view bits pick frame only, fill only, or both.
			switch (mView&3)
			{
			case 1: //only frame
				CDraw.drawFrame(can, mClientRect, mColor);
				break;
			case 2: //only rect
				CDraw.drawSolidRect(can, mClientRect, mColorBack);
				break;
			case 3: //rect + frame
				CDraw.drawFrameRect(can, mClientRect, mColor, mColorBack);
				break;
			}
			
			sTextPaint.setColor(CGraphObj.get().getColor(mColorText));
			sTextPaint.setTextSize(mScaleTextSize);
			sTextPaint.setTextAlign(Paint.Align.CENTER);
			if ((mView&0x10) > 0) //draw caption
				CDraw.drawTextRect(can, mCaption, mCaptionRect, 
					sTextPaint, sBackPaint, false, true, 0, true);

			//draw units
			if ((mView&0x20) > 0) //one for both dat
				CDraw.drawTextRect(can, mUnits, mUnitsRect,
					sTextPaint, sBackPaint, false, true, 0, true);

			if ((mView&0x400) > 0) //for both dat
			{
				int cnt = 0;
				// cnt steps through the short names in the order of the shown bars, so a lone
				// right bar uses mShortName[0], aligned right.
				for (int i = 0; i < 2; i++)
				{
					if ((mView&(4<<i)) > 0)
					{
						if (i == 0)
							sTextPaint.setTextAlign(Paint.Align.LEFT);
						else
							sTextPaint.setTextAlign(Paint.Align.RIGHT);
						
						CDraw.drawTextRect(can, mShortName[cnt], mUnitsRect,
								sTextPaint, sBackPaint, false, true, 2, true);
						cnt++;
					}
				}
			}
			
			// FStep is half a scale step in pixels, so ticks alternate between full labelled ones
			// and short unlabelled ones. Example: step 10 over 0..100 on 200 px gives 10 px, with
			// a label every 20 px.
			double FStep = (double)mScStep*(mScaleRect.bottom - mScaleRect.top)/((mScMax - mScMin)*2);
			int Value = mScMin;
			
			// bar divisions
			sLinePaint.setColor(CGraphObj.get().getColor(mColor));

			sTextPaint.setTextAlign(Paint.Align.CENTER);

			int y = mScaleRect.bottom;
			int i = (mScaleRect.right + mScaleRect.left)>>1;

			int textHeightHalf = CVisualDat.normToFontSize(TH_CAPT, mScaleTextSize)>>1;
			Rect txtRc = new Rect(mScaleRect);
			i = 0;
			// The bottom tick and mScMin label are always drawn; the loop ends once y rises above
			// the scale top.
			do {
				if (i%2 == 0) {  //full div
					if ((mView & 4) > 0)
						can.drawLine(mScaleRect.left, y, mScaleRect.left + 8, y, sLinePaint);
					if ((mView & 8) > 0)
						can.drawLine(mScaleRect.right, y, mScaleRect.right - 8, y, sLinePaint);

					txtRc.top = y - textHeightHalf;
					txtRc.bottom = y + textHeightHalf;
					CDraw.drawTextRect(can, Integer.toString(Value), txtRc,
							sTextPaint, sBackPaint, false, true, 0, true);
					Value += mScStep;
				}
				else
				{
					if ((mView & 4) > 0)
						can.drawLine(mScaleRect.left, y, mScaleRect.left + 4, y, sLinePaint);
					if ((mView & 8) > 0)
						can.drawLine(mScaleRect.right, y, mScaleRect.right - 4, y, sLinePaint);
				}
				i++;
				y = mScaleRect.bottom - (int) Math.round(i*FStep);
			} while (y >= mScaleRect.top);
		}

		@Override
		public void draw(Canvas can, boolean repaint)
		{
			CDatHolder.CDatAnalog DA;
			CDatHolder.CDatValueAnalog DVal;
			
			for (int i = 0; i < mDatCnt; i++)
			{
				DA = mDA[i];
				DVal = mDatValue[i];
	
				// A bar is redrawn only on a forced repaint or when its data reports a change.
				if (repaint || DA.Changed)
				{
					// State 0 shows the bar as empty background.
					if (DA.State == 0)
					{
						//draw void part
						CDraw.drawSolidRect(can, mBarRect[i], mColorTextBack);
					}
					else
					{
						//draw stick bar
	
						int Y1;  //coordinate level stick
						// fFloat chooses between the float and the integer reading; the result
						// becomes a y coordinate clamped to the bar.
						if (DA.fFloat > 0)
							Y1 = (int)-Math.round((DA.fValue - mScMin)*mKf) + mBarRect[i].bottom;
						else
							Y1 = (int)-Math.round((DA.iValue - mScMin)*mKf) + mBarRect[i].bottom;
	
						if (Y1 < mBarRect[i].top)
							Y1 = mBarRect[i].top;
						else if (Y1 > mBarRect[i].bottom)
							Y1 = mBarRect[i].bottom;
	
						// The fill is inset by one pixel on each side of the bar.
						Rect Rc = new Rect(mBarRect[i].left + 1, mBarRect[i].top,
								mBarRect[i].right - 1, mBarRect[i].bottom);
						
						boolean NeedFullBarDraw = false;
						Rect R1;
						
						if (repaint) {  //full redraw
							CDraw.drawSolidRect(can, mBarRect[i], mColorTextBack);
							NeedFullBarDraw = true;
						} else {
							//draw incremental rect
							
							R1 = new Rect(Rc);
							Rect R2 = new Rect(Rc);
							boolean NeedClear = false;
							boolean NeedAddDraw = false;
							
							// Levels are compared against mYStart. When both are above it and Y1
							// moves down, e.g. from 100 to 120, the strip 100..120 is cleared;
							// when Y1 moves up, the new strip is filled. When the level crosses
							// mYStart, the old side is cleared and the new side filled.
							if (Y1 != mY1Old[i]) {
								if ((Y1 <= mYStart) && (mY1Old[i] <= mYStart)) { //both up part
									if (Y1 > mY1Old[i]) {

										R1.top = mY1Old[i];
										R1.bottom = Y1;
										NeedClear = true;
									} else {
										R2.top = Y1;
										R2.bottom = mY1Old[i];
										NeedAddDraw = true;
									}
								} else
								if ((Y1 >= mYStart) && (mY1Old[i] >= mYStart)) { //both not up part
									if (Y1 < mY1Old[i]) {

										R1.top = Y1;
										R1.bottom = mY1Old[i];
										NeedClear = true;
									} else {
										R2.top = mY1Old[i];
										R2.bottom = Y1;
										NeedAddDraw = true;
									}
								} else
								if ((Y1 > mYStart) && (mY1Old[i] < mYStart)) { //up - not up

									R1.top = mY1Old[i];
									R1.bottom = mYStart;
									NeedClear = true;

									R2.top = mYStart;
									R2.bottom = Y1;
									NeedAddDraw = true;
								} else
								if ((Y1 < mYStart) && (mY1Old[i] > mYStart)) { //not up - up
									R1.top = mYStart;
									R1.bottom = mY1Old[i];
									NeedClear = true;

									R2.top = Y1;
									R2.bottom = mYStart;
									NeedAddDraw = true;
								}
							}
							
							if (NeedClear) { //clear old part
								CDraw.drawSolidRect(can, R1, mColorTextBack);
							}
							
							// drawSolidRectState colors by state, so after a state change the
							// whole bar is redrawn in the new color rather than patched.
							if (DA.State == DA.StateOld) {
								if (NeedAddDraw) { //add new part, state the same
									CDraw.drawSolidRectState(can, R2, 0, DA.State);
								}							
							} else { //change state - full redraw
								NeedFullBarDraw = true;
							}
						} //not draw full
						
						if (NeedFullBarDraw) {
							// draw full bar if change state or repaint
							R1 = new Rect(Rc);
							// The full bar always spans between mYStart and Y1, whichever side Y1
							// is on.
							if (Y1 > mYStart) {
								R1.bottom = Y1;
								R1.top = mYStart;
							} else {
								R1.bottom = mYStart;
								R1.top = Y1;
							}
							CDraw.drawSolidRectState(can, R1, 0, DA.State);
						}
						
						mY1Old[i] = Y1;
					}
	
					// draw value
					if (mDigRect[i] != null) {
					// The value text is colored by the reading's state and drawn on the text
					// background color.
					String tmstr = getTextValueA(DA, DVal, false);
	
					int left = mDigRect[i].left;
					
					if (mDatCnt == 1) {  //center text if one dat in view
						sTextPaint.setTextAlign(Paint.Align.CENTER);
					} else {
						if (i == 0)
							sTextPaint.setTextAlign(Paint.Align.LEFT);
						else
							sTextPaint.setTextAlign(Paint.Align.RIGHT);
					}
					
					sTextPaint.setColor(CStateColors.get().getColor(0, DA.State));
					sTextPaint.setTextSize(mFontSize);
					sBackPaint.setColor(CGraphObj.get().getColor(mColorTextBack));
	
					CDraw.drawTextRect(can, tmstr, mDigRect[i],
						sTextPaint, sBackPaint, true, true, mTextSpace, true);
					}

					//draw limits
					for (int j = 0; j < 4; j++)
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

	} //dat scale
	
	
} //visual dat
