/*
 * Static helpers paint text, rectangles, triangles, quadrilaterals and pictures onto an Android
 * Canvas. Most colour arguments are indices that go through the CGraphObj or CStateColors lookups,
 * while the triangle and quadrilateral methods use the raw colour they are given. Two shared
 * static Paint objects are reused, so every helper sets their style and colour before it draws.
 */
package com.dorlavia.buranm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.SurfaceHolder;

public class CDraw {
	public static final int DEFAULT_FONT_SIZE = 10;
	public static final int OPT_DRAWPIC_STRETCH = 0x01;
	
	public static SurfaceHolder DataHolder;
	public static SurfaceHolder HeaderHolder;
	public static SurfaceHolder StandardHolder;
	public static boolean NeedRedrawKadr = false;
	public static boolean UpdateNeedRedrawKadr = false;
	
	private static Paint sfillPaint = new Paint();
	private static Paint sPaint = new Paint();
	
	/**
	 * The baseline is worked out from the bounds of the glyph "0", and X follows the paint's
	 * alignment, with Padding applied to the left and right alignments.
	 */
	public static void drawTextRect(Canvas Can, String S, Rect Rc,
			Paint textPaint, Paint fillPaint, 
			boolean isOpaque, boolean isClipped, int Padding, boolean isVerticalCenter) {
		Rect txRc = new Rect();
		textPaint.getTextBounds("0", 0, 1, txRc);
		
		float Y = 0;
		if (isVerticalCenter) {
			// Integer division happens before the cast: with top 0, bottom 20 and glyph bounds -10
			// to 0 the baseline is (20 + 0 + 0 + 10) / 2 = 15.
			Y = (float) ((Rc.bottom+Rc.top+txRc.bottom-txRc.top)/2);
		} else {
			Y = (float) (Rc.top + (txRc.bottom-txRc.top) + Padding);
		}
		
        float X = 0;
        switch (textPaint.getTextAlign())
        {
            case CENTER:
                X = (float) ((Rc.right + Rc.left) / 2);
                break;
            case RIGHT:
                X = (float) (Rc.right - Padding);
                break;
            case LEFT:
                X = (float) (Rc.left + Padding);
                break;
        }
        
        if (isOpaque) {
			fillPaint.setStyle(Paint.Style.FILL);
			Can.drawRect(Rc, fillPaint);
        }
        
        // save and restore bracket the clip, so it doesn't leak into later drawing on the same
        // canvas.
        if (isClipped)
        {
            Can.save();
            Can.clipRect(Rc);
        }
        Can.drawText(S, X, Y, textPaint);
        
        if (isClipped)
        {
            Can.restore();
        }
	}
	
	public static void drawSolidRect(Canvas can, Rect rc, int Color)
	{
		sfillPaint.setStyle(Paint.Style.FILL);
		sfillPaint.setColor(CGraphObj.get().getColor(Color));
		can.drawRect(rc, sfillPaint);
    }
	
	public static void drawSolidRectState(Canvas can, Rect rc, int Par1, int Par2)
	{
		sfillPaint.setStyle(Paint.Style.FILL);
		sfillPaint.setColor(CStateColors.get().getColor(Par1, Par2));
		can.drawRect(rc, sfillPaint);
    }
	
    public static void drawFrame(Canvas can, Rect rc, int Color)
    {
    	sPaint.setColor(CGraphObj.get().getColor(Color));
        
    	sPaint.setStyle(Paint.Style.STROKE);
        can.drawRect(rc, sPaint);
    }
    
    /**
     * Fills first and then strokes, so the border ends up on top of the fill.
     */
    public static void drawFrameRect(Canvas can, Rect rc, int frameColor, int fillColor)
    {
    	sPaint.setStyle(Paint.Style.FILL);
    	sPaint.setColor(CGraphObj.get().getColor(fillColor));
        can.drawRect(rc, sPaint);

    	sPaint.setColor(CGraphObj.get().getColor(frameColor));
    	sPaint.setStyle(Paint.Style.STROKE);
        can.drawRect(rc, sPaint);
    } // drawFrameRect
    
    /**
     * With the stretch option the whole bitmap is scaled into rc; otherwise it is drawn at its own
     * size from rc's top-left corner. A missing bitmap is replaced by a fill in colour BClr. The
     * return value is always 0.
     */
    public static int drawPict(Canvas can, Rect rc, int picNo, int Opt, int BClr)
    {
        Bitmap bm = CPictList.get().getBitmap(picNo);
        if (bm != null)
        {
            if ((Opt & OPT_DRAWPIC_STRETCH) > 0)
            {
                can.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), rc, null);
            }
            else
            {
                can.drawBitmap(bm, rc.left, rc.top, null);
            }
        }
        else
        {
            drawSolidRect(can, rc, BClr);
        }
        
        return 0;
    }
    
    /**
     * fillColor is set on the paint directly instead of being looked up by index.
     */
    public static void drawFillTriangle(Canvas can, int fillColor, Point p1, Point p2, Point p3)
    {
        sPaint.setStyle(Paint.Style.FILL);
        sPaint.setColor(fillColor);
        
        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.lineTo(p1.x, p1.y);
        path.close();
        can.drawPath(path, sPaint);
    }
    
    /**
     * The points are joined in the order given, so they should follow the outline to avoid a
     * crossed shape.
     */
    public static void drawFillRectangle(Canvas can, int fillColor, Point p1, Point p2, Point p3, Point p4)
    {
        sPaint.setStyle(Paint.Style.FILL);
        sPaint.setColor(fillColor);

        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.lineTo(p4.x, p4.y);
        path.lineTo(p1.x, p1.y);
        path.close();
        can.drawPath(path, sPaint);
    }
}
