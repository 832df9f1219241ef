/*
 * Screen elements are built from semicolon-separated parameter strings and drawn onto an Android
 * Canvas in two phases. drawBack paints static parts such as frames, labels and backgrounds, and
 * draw paints content that changes on each refresh. Every element reads its fields in a fixed
 * order: the first field is skipped, then left, top, width and height, with width and height added
 * to get right and bottom. The text-drawing elements other than CDatTextRect share the static
 * sBackPaint and sTextPaint, so each one sets alignment, colours and size before drawing.
 * Visibility comes from a discrete datum and the parent element, and the static flags link
 * elements to the redraw logic that uses them.
 */
package com.dorlavia.lilliput;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CVisualDat 
{
	/**
	 * Shared by all elements, so settings persist between calls. Any drawer must set each property
	 * it relies on, and must restore any property it changes only for itself, as CDatAnalogText
	 * does with the typeface.
	 */
	protected static Paint sBackPaint; 
	protected static Paint sTextPaint; 
	/**
	 * Set to true by CDatTextRect.draw when an element turns hidden, because draw paints nothing
	 * over the area it leaves.
	 */
	public static boolean NeedRedraw = false;
	/**
	 * CDatTextRect elements with view bit 0x40 count as visible only while this is true.
	 */
	public static boolean IsSwitchMode = false;
	/**
	 * Holds up to LIMIT_CNT (four) limit slots, each a use flag plus a position, addressed by
	 * index 0 to 3.
	 */
	public class CLimitPos 
	{
		private boolean[] mUses;
		private int[] mPos;
		private static final int LIMIT_CNT = 4;
		CLimitPos()
		{
			mUses = new boolean[LIMIT_CNT];
			mPos = new int[LIMIT_CNT];
			for(int z = 0; z < LIMIT_CNT; z++)
			{
				mUses[z] = false;
			}			
		}
		
		public void setLimit(int Ind, boolean IsUsing, int Pos)
		{
			// An out-of-range index is ignored without error; for example, Ind 4 or -1 leaves both
			// arrays unchanged.
			if((Ind < 0) || (Ind >= LIMIT_CNT))
				return;			
			mUses[Ind] = IsUsing;
			mPos[Ind] = Pos;
		}
	}
	
	
	/**
	 * Base element whose drawBack, draw and switchDatByUnit do nothing, so subclasses override
	 * only the phases they need. mParentNo comes from the parameter string, while mParent starts
	 * null and is the value handed to checkParentVisible.
	 */
	private class CDat
	{
		protected Rect mClientRect;
		protected String mName;		
		protected int mParentNo;
		protected boolean mVisible;
		protected int mView;
		protected CDat mParent = null;
		
		protected static final int SC_WIDTH_MIN = 18;
		protected static final int SC_WIDTH_OUT_MIN = SC_WIDTH_MIN * 3;
		
		protected static final int TH_AH = 17;
		protected static final int TH_CAPT = 14;
		protected static final int TH_NEXT = 3;

		protected static final int TEXT_H2 = 6;

		protected static final int TEXT_H3 = TEXT_H2 * 2;
		
		public CDat()
		{			
			mClientRect = new Rect();
		}
		public boolean isDrawable()
		{
			return true;
		}
		public void drawBack(Canvas can)
		{
		}
		public void draw(Canvas can, boolean isRedraw)
		{
		}
		public boolean isHit(int X, int Y)
		{
			// Rect.contains treats left and top as inside and right and bottom as outside: with
			// left 10 and width 30, X = 39 hits and X = 40 misses.
			return mClientRect.contains(X, Y);
		}

		public void switchDatByUnit(boolean isSecondUnit)
		{
		}
	}

	private class CDatDate extends CDat
	{
		private int mColorFrame;
		private int mColorBack;
		private int mColorText;
		private int mTextSpace;
		private int mFontSize;
		private boolean mInitDraw;
		private int mCounter;
		private static final int VIEW_DATE = 0x0004;
		
		/**
		 * Field order: skipped, left, top, width, height, frame colour, back colour, text colour,
		 * view bits, text space, font size. Colour indices are stored minus one, so a configured 1
		 * becomes index 0.
		 */
		public CDatDate(String sPar)
		{
			super();
			CIniParams params = new CIniParams(sPar, ";");
			params.getParam();			
			mClientRect.left = params.getParamInt(0);
			mClientRect.top = params.getParamInt(0);
			// Width becomes an absolute edge: left 10 and width 50 give right 60.
			mClientRect.right = mClientRect.left + params.getParamInt(0);
			mClientRect.bottom = mClientRect.top + params.getParamInt(0);			
			mColorFrame = params.getParamInt(0) - 1;			
			mColorBack = params.getParamInt(0) - 1;
			mColorText = params.getParamInt(0) - 1;
			mView = params.getParamInt(0);
			mTextSpace = params.getParamInt(0);
			mFontSize = getFontSizeFromString(params.getParam());
			mInitDraw = false;
			mCounter = 0;
		}		
		public void draw(Canvas can, boolean Repaint) 
		{
			// Get current date
			Calendar c = Calendar.getInstance();   			  
			// Format string
			SimpleDateFormat Short = new SimpleDateFormat("dd.MM.yy");
			SimpleDateFormat Long = new SimpleDateFormat("dd.MM.yyyy");
			String S;
			// View bit 0x0004 selects the two-digit year pattern and anything else gives the
			// four-digit year.
			if((mView & VIEW_DATE) > 0)
			{
				S = Short.format(c.getTime());					
			}
			else
			{
				S = Long.format(c.getTime());
			}				
			mCounter++;
							
			// The shared paints are set up again on every call because other elements change them
			// between draws.
			sTextPaint.setTextAlign(Paint.Align.CENTER);
			sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
			sTextPaint.setColor(CGraphObj.get().getColor(mColorText));
			sTextPaint.setTextSize(mFontSize);
			CDraw.drawTextRect(can, S, mClientRect, sTextPaint, sBackPaint,
					true, true, mTextSpace, true);
		}
		
		public void drawBack(Canvas can)
		{
			// View bit 0x0001 adds a frame around the client rectangle, drawn with the text colour
			// index.
			if((mView & 1) > 0)
			{
				CDraw.drawFrame(can, mClientRect, mColorText);
			}
		}		
	}

	private class CDatWatch extends CDat
	{		
		private int mColorFrame;
		private int mColorBack;
		private int mColorText;
		private int mTextSpace;
		private int mFontSize;
		private boolean mInitDraw;
		private int mCounter;
		private static final int VIEW_SECONDS = 0x0004;
				
		/**
		 * Reads the same field order as CDatDate; view bit 0x0004 here means show seconds.
		 */
		public CDatWatch(String sPar)
		{
			super();
			CIniParams params = new CIniParams(sPar, ";");
			params.getParam();
			mClientRect.left = params.getParamInt(0);			
			mClientRect.top = params.getParamInt(0);			
			mClientRect.right = mClientRect.left + params.getParamInt(0);			
			mClientRect.bottom = mClientRect.top + params.getParamInt(0);
			mColorFrame = params.getParamInt(0) - 1;
			mColorBack = params.getParamInt(0) - 1;
			mColorText = params.getParamInt(0) - 1;
			mView = params.getParamInt(0);
			mTextSpace = params.getParamInt(0);
			mFontSize = getFontSizeFromString(params.getParam());
			mInitDraw = false;
			mCounter = 0;
		}
		
		public void draw(Canvas can, boolean Repaint)
		{						
			Calendar c = Calendar.getInstance();
			String S;
			if((mView & VIEW_SECONDS) > 0)
			{
				// Zero-padded 24-hour time, e.g. 9:05:07 becomes "09:05:07".
				S = String.format("%1$02d:%2$02d:%3$02d", c.get(Calendar.HOUR_OF_DAY), 
							c.get(Calendar.MINUTE),	c.get(Calendar.SECOND));
				mCounter++;
			}
			else
			{													 
				String s;
				// Blinking separator between hours and minutes
				if(mCounter % 5 > 1)
				{
					// mCounter rises once per draw, so counter values 0 and 1 show the colon and
					// 2, 3 and 4 show a space, giving a blink cycle of five calls.
					s = "%1$02d %2$02d"; 
				} 
				else 
				{
					s = "%1$02d:%2$02d";
				}
				S = String.format(s, c.get(Calendar.HOUR_OF_DAY), 
						c.get(Calendar.MINUTE));
				mCounter++;
			}				

			sTextPaint.setTextAlign(Paint.Align.CENTER);
			sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
			sTextPaint.setColor(CGraphObj.get().getColor(mColorText));
			sTextPaint.setTextSize(mFontSize);
			CDraw.drawTextRect(can, S, mClientRect, sTextPaint, sBackPaint,
					true, true, mTextSpace, true);
		}		
		public void drawBack(Canvas can)
		{
			if((mView & 1) > 0)
			{
				CDraw.drawFrame(can, mClientRect, mColorText);
			}
		}		
	}
	
	private class CDatAnalogText extends CDat
	{
		private int mDatInd;
		private Rect mTextRect;
		private boolean mFontStyleBold;
		private String mUnits;
		private int mColor;
		private int mColorBack;		
		private int mTextSpace;
		private int mFontSize;
		private boolean mIsSecondUnit;
		private static final int VIEW_ANALOG_TEXT_SECOND_UNIT = 0x0040;
		private CDatHolder.CDatDiskr mIsVisibleDat;
		private int mWagonPos; 
		private int testValue;
		private CDatHolder.CDatAnalog mDat;
		private CDatHolder.CDatValueAnalog mDatValue;
			
			/**
			 * Rebinds the element to the first or second unit's analog datum at the same index,
			 * then refreshes mDatValue for the stored mWagonPos so later draws read the new
			 * source.
			 */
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
				mDatValue = mDat.getDatValue(mWagonPos);
			}
			
			/**
			 * Field order: skipped, rectangle, text colour, back colour, view bits (0x40 selects
			 * the second unit), text space, skipped, datum number, two skipped, units, font size,
			 * parent number, visibility datum number, style bits (0x1 bold), wagon position. Datum
			 * numbers are one-based.
			 */
			public CDatAnalogText(String sPar)
			{
				super();
				CIniParams params = new CIniParams(sPar, ";");
				params.getParam();
				mClientRect.left = params.getParamInt(0);				
				mClientRect.top = params.getParamInt(0);				
				mClientRect.right = mClientRect.left + params.getParamInt(0);				
				mClientRect.bottom = mClientRect.top + params.getParamInt(0);
				mColor = params.getParamInt(0) - 1;				
				mColorBack = params.getParamInt(0) - 1;
				mView = params.getParamInt(0);
				mIsSecondUnit = ((mView & VIEW_ANALOG_TEXT_SECOND_UNIT) > 0);
				mTextSpace = params.getParamInt(0);
				params.getParam();
				mDatInd = params.getParamInt(0) - 1;
				// depending on second unit or not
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
				int DatNo;
				mParentNo = params.getParamInt(0);
				DatNo = params.getParamInt(0) - 1;
				// A visibility number of 0 or less becomes -1 or lower after the decrement, and no
				// visibility datum is bound.
				if(DatNo >= 0)
				{
					mIsVisibleDat = CDatHolder.get().getDiskr(DatNo);
				}
				else
				{
					mIsVisibleDat = null;
				}				
				mFontStyleBold = ((params.getParamInt(0) & 0x1) != 0);
				mWagonPos = params.getParamInt(0);
				mDatValue = mDat.getDatValue(mWagonPos);
				
				mTextRect = new Rect(mClientRect);
				// When a frame is drawn, the text area shrinks by one pixel per side so text
				// leaves the frame intact; a 10,10,60,30 rectangle becomes 11,11,59,29.
				if((mView & 1) > 0)
				{					
					mTextRect.left += 1;
					mTextRect.top += 1;
					mTextRect.right -= 1;
					mTextRect.bottom -= 1;
				}				
				testValue = 0;
			}
					
			public void drawBack(Canvas can) 
			{
				// The visibility result is stored so draw can tell when the element first turns
				// visible.
				mVisible = ((checkVisible(mIsVisibleDat)) && (checkParentVisible(mParent)));
				if (mVisible) 
				{
					if ((mView & 1) > 0) 
					{
						CDraw.drawFrame(can, mClientRect, mColor);	
					}
				}
			}
		
		public void draw(Canvas can, boolean Repaint)
		{
			if (checkVisible(mIsVisibleDat) && (checkParentVisible(mParent))) 
			{
				// On the first visible call without a full repaint, the frame is drawn and Repaint
				// is forced so the value text appears at once, not only on the next data change.
				if(!mVisible)
				{
					mVisible = true;
					if(!Repaint)
					{
						Repaint = true;
						drawBack(can);
					}
				}
				// Outside a full repaint, text is redrawn only when the value reports a change.
				if(Repaint || mDatValue.Changed)
				{
					// View bit 0x0010 is passed through to getTextValueA; 0x0008 appends the units
					// after a space.
					String tmstr = getTextValueA(mDat, mDatValue, (mView & 0x0010) > 0);
					
					if((mView & 0x0008) > 0)
					{
						tmstr += " " + mUnits;
					}			
					
					if((mView & 0x0002) > 0)
					{
						sTextPaint.setTextAlign(Paint.Align.LEFT);
					}
					else 
					if((mView & 0x0004) > 0)
					{
						sTextPaint.setTextAlign(Paint.Align.RIGHT);
					}
					else
					{
						sTextPaint.setTextAlign(Paint.Align.CENTER);
					}
					// With bit 0x0020 and a State above 1, both colours come from the state table
					// (row 0 for background, row 1 for text). Otherwise the background uses the
					// configured colour, and the text uses the configured colour only when State
					// is 1.
					if((mView & 0x0020) > 0 && mDatValue.State > 1)
					{
						sBackPaint.setColor(CStateColors.get().getColor(0, mDatValue.State));
						sTextPaint.setColor(CStateColors.get().getColor(1, mDatValue.State));																									
					}
					else
					{
							sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
							if(mDatValue.State == 1)
							{
								sTextPaint.setColor(CGraphObj.get().getColor(mColor));
							}
							else
							{
								sTextPaint.setColor(CStateColors.get().getColor(0, mDatValue.State));
							}
					}
					if(mFontStyleBold)
					{
						sTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
					}						
					sTextPaint.setTextSize(mFontSize);
					CDraw.drawTextRect(can, tmstr, mTextRect, sTextPaint, sBackPaint,
							true, true, mTextSpace, true);
					// The shared paint goes back to the default typeface so a bold element does
					// not affect later text.
					sTextPaint.setTypeface(Typeface.DEFAULT);
				}
				testValue++;
			} 
			else 
			{
				// A hidden element paints nothing.
				mVisible = false;
			}
		}
	}
	
	private class CDatText extends CDat
	{
		private int mColorText;
		private int mColorBack;
		private String mText;
		
		/**
		 * Field order: skipped, rectangle, text colour, back colour, text.
		 */
		public CDatText(String sPar)
		{
			super();			
			CIniParams params = new CIniParams(sPar, ";");
			params.getParam();
			mClientRect.left = params.getParamInt(0);
			mClientRect.top = params.getParamInt(0);
			mClientRect.right = mClientRect.left + params.getParamInt(0);
			mClientRect.bottom = mClientRect.top + params.getParamInt(0);

			mColorText = params.getParamInt(0) - 1;
			mColorBack = params.getParamInt(0) - 1;
			mText = params.getParam();			
		}
		
		/**
		 * A fixed label is drawn only in the background phase; no text size is set here, so the
		 * size currently on sTextPaint applies.
		 */
		public void drawBack(Canvas can) 
		{
			// text
			sTextPaint.setColor(CGraphObj.get().getColor(mColorText));
			sTextPaint.setTextAlign(Paint.Align.LEFT);
			sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));		
			CDraw.drawTextRect(can, mText, mClientRect, sTextPaint, sBackPaint,
					true, false, 0, false);
		}		
	}
	private class CDatTextRect extends CDat
	{
		private int mColorFrame;
		private int mColorBack;
		private int mTextSpace;
		private String mText;
		private int mColorText;
		private int mFontSize;
		private CDatHolder.CDatDiskr mIsVisibleDat;

		/**
		 * Field order: skipped, rectangle, frame colour, back colour, view bits, text space, text,
		 * text colour, font size, skipped, visibility datum number, parent number.
		 */
		public CDatTextRect(String sPar)
		{
			super();
			CIniParams params = new CIniParams(sPar, ";");
			params.getParam();
			mClientRect.left = params.getParamInt(0);
			mClientRect.top = params.getParamInt(0);
			mClientRect.right = mClientRect.left + params.getParamInt(0);
			mClientRect.bottom = mClientRect.top + params.getParamInt(0);
			mColorFrame = params.getParamInt(0) - 1;
			mColorBack = params.getParamInt(0) - 1;			
			mView = params.getParamInt(0);
			mTextSpace = params.getParamInt(0);
			mText = params.getParam();
			mColorText = params.getParamInt(0) - 1; 
			mFontSize = getFontSizeFromString(params.getParam());
			params.getParam();
			
			// A number of 0 or less means no visibility datum, and the element is then shown
			// unconditionally apart from parent and switch-mode checks.
			int DatNo = params.getParamInt(0) - 1;
			// if visible dat is 0, no visible OR unvisible 
			if(DatNo >= 0)
			{
				mIsVisibleDat = CDatHolder.get().getDiskr(DatNo);
			}
			else
			{
				mIsVisibleDat = null;
			}
			
			mParentNo = params.getParamInt(0);			
		}

		public void drawBack(Canvas can)
		{
			mVisible = ((CVisualDat.checkVisible(mIsVisibleDat)) && (CVisualDat
					.checkParentVisible(mParent)));
			if ((mView & 0x40) > 0 && !IsSwitchMode) {
				mVisible = false;
			}
			if (mVisible) {
				// Local paints are used here, so the shared static paints are not modified.
				Paint PB = new Paint();
				Paint PT = new Paint();
				Rect Rc = new Rect(mClientRect);
				boolean OutDraw = (mView & 0x0001) > 0;
				// Bit 0x0001 draws an outer frame and then shrinks the rectangle with decRect so
				// the text box sits inside it.
				if(OutDraw)
				{
					CDraw.drawFrame(can, Rc, mColorFrame);
					CVisualDat.decRect(Rc);
				}
				
				boolean VisibleFrame = (mView & 0x0002) > 0;
				boolean StateText = (mView & 0x0020) > 0;
				boolean Centered = (mView & 0x0080) > 0;

				PB.setColor(CGraphObj.get().getColor(mColorBack));
				PT.setColor(CGraphObj.get().getColor(mColorText));
				
				// Bit 0x0008 centres the text, 0x0010 right-aligns it, and otherwise it is
				// left-aligned.
				if ((mView & 0x0008) > 0) {
					PT.setTextAlign(Paint.Align.CENTER);
				} else if ((mView & 0x0010) > 0)
					PT.setTextAlign(Paint.Align.RIGHT);
				else {
					PT.setTextAlign(Paint.Align.LEFT);
				}
				PT.setTextSize(mFontSize);
				CDraw.drawTextRect(can, mText, Rc, PT, PB, VisibleFrame,
						StateText, mTextSpace, Centered);
			}
			
		}

		public void draw(Canvas can, boolean Repaint)
		{
			boolean isVisible;
			if (checkVisible(mIsVisibleDat) && (checkParentVisible(mParent))) 
			{
				isVisible = true;
			} else 
			{
				isVisible = false;					
			}
				
			if ((mView & 0x40) > 0 && !IsSwitchMode) 
			{
				isVisible = false;
			}			
			// Work is done only on a visibility change: turning hidden requests a full redraw, and
			// turning visible paints the element.
			if (mVisible != isVisible) 
			{
				mVisible = isVisible;
				if (!mVisible) 
				{
					CVisualDat.NeedRedraw = true;
				} 
				else 
				{
					// new draw - draw background
					drawBack(can);
				}
			}

		}

	}
	
	private class CDatRect extends CDat
	{
		private int mColorFrame;
		private int mColorBack;
		
		/**
		 * Field order: skipped, rectangle, frame colour, back colour, view bits; all drawing is
		 * delegated to drawGeneralBack.
		 */
		public CDatRect(String sPar)
		{
			super();
			CIniParams params = new CIniParams(sPar, ";");			
			params.getParam();
			mClientRect.left = params.getParamInt(0);
			mClientRect.top = params.getParamInt(0);
			mClientRect.right = mClientRect.left + params.getParamInt(0);
			mClientRect.bottom = mClientRect.top + params.getParamInt(0);
			mColorFrame = params.getParamInt(0) - 1;
			mColorBack = params.getParamInt(0) - 1;
			mView = params.getParamInt(0);
		}
			
		public void drawBack(Canvas can)
		{
			drawGeneralBack(can, mView, mClientRect, mColorFrame, mColorBack);			
		}
	
	}

}
