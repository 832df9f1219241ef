/*
 * Runs a loop that fixes input data from one source, or from two when CGeneral.isTwoUnitsWork is
 * set, runs CDatHolder's calc, and draws the active frame to a surface. It repeats about every 200
 * ms until finish() is called. Each frame is composed offscreen in fWorkBitmap and then copied to
 * the locked surface canvas. The background is rendered into fBackBitmap only when a full redraw
 * is requested. Requests come through static flags shared with CDraw and CVisualDat.
 */
package com.dorlavia.lilliput;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

public class CUpdateThread extends Thread
{
	private Canvas fWorkCanvas;
	private Bitmap fWorkBitmap;
	private Bitmap fBackBitmap;
	private boolean flag;
	/**
	 * Set by finish(); the loop checks it only at the top of each cycle, so the current cycle
	 * always completes.
	 */
	private boolean fFinish = false;
	private int fWidth, fHeight;
	private CKadres.CKadr fLastKadr = null;

	private static final int UPDATE_TIME = 200;

	public static boolean isInit = false;

	@Override
	public void run()
	{
		super.run();

		int threadCycleCount = 0;
		flag = false;

		while(!fFinish)
		{
			long start = System.currentTimeMillis();
			
			CDataSource.get().fixInputData();
			if (CGeneral.isTwoUnitsWork) {
				CDataSource.get2().fixInputData();
			}
				
			CDatHolder.get().calc(false);

			drawKadr();
			
			long lastTime = System.currentTimeMillis() - start;
			// The cycle period is fixed, not the pause: a cycle that took 70 ms sleeps 130 ms, and
			// one that took 200 ms or more does not sleep at all.
			long timeToWait = UPDATE_TIME - lastTime;
			
			if(timeToWait > 0) SystemClock.sleep(timeToWait);

			threadCycleCount++;
		}
	}

	/**
	 * Reuses fWorkCanvas by retargeting it, first to draw the background into fBackBitmap, then to
	 * copy that over fWorkBitmap. Requires init() to have run.
	 */
	private void drawBackGround(CKadres.CKadr ActiveKadr)
	{
		fWorkCanvas.setBitmap(fBackBitmap);
		ActiveKadr.drawBack(fWorkCanvas);
		fWorkCanvas.setBitmap(fWorkBitmap);
		fWorkCanvas.drawBitmap(fBackBitmap, 0, 0, null);
	}

	private void drawKadr()
	{
		CKadres.CKadr ActiveKadr = CKadres.get().getActiveKadr();
		// кадр, выбранный уже после снятия флага перерисовки, тоже рисуется с фоном
		if(ActiveKadr != fLastKadr) CDraw.NeedRedrawKadr = true;
		fLastKadr = ActiveKadr;

		ActiveKadr.update();

		SurfaceHolder sHolder;
		
		if(CDraw.NeedRedrawKadr)
			ActiveKadr.drawHeader();

		// кадр данных рисуется на отдельной поверхности
		if(ActiveKadr.Func == 1) sHolder = CDraw.DataHolder;
		else sHolder = CDraw.StandardHolder;

		if(sHolder != null)
		{
			// Moves a pending request into UpdateNeedRedrawKadr for this frame and clears
			// NeedRedrawKadr. Later cycles then draw only partially unless a new request arrives.
			if(CDraw.NeedRedrawKadr || CVisualDat.NeedRedraw)
			{
				CDraw.NeedRedrawKadr = false;
				CDraw.UpdateNeedRedrawKadr = true;
			}
			else
				CDraw.UpdateNeedRedrawKadr = false;

			Canvas canvas = sHolder.lockCanvas();
			if(canvas != null)
			{
				// Bitmaps are sized from the first canvas locked. A full redraw is forced so the
				// new blank work bitmap gets its background.
				if(!isInit)
				{
					init(canvas);
					CDraw.UpdateNeedRedrawKadr = true;
				}

				if(CDraw.UpdateNeedRedrawKadr)
					drawBackGround(ActiveKadr);

				synchronized(sHolder)
				{
					fWorkCanvas.setBitmap(fWorkBitmap);
					ActiveKadr.draw(fWorkCanvas, CDraw.UpdateNeedRedrawKadr);

					canvas.drawBitmap(fWorkBitmap, 0, 0, null);
				}

				sHolder.unlockCanvasAndPost(canvas);
				flag = true;
			}
		}

	}

	public void finish()
	{
		fFinish = true;
	}

	private void init(Canvas canvas)
	{
		fHeight = canvas.getHeight();
		fWidth = canvas.getWidth();
		fBackBitmap = Bitmap.createBitmap(fWidth, fHeight, Bitmap.Config.ARGB_8888);
		fWorkBitmap = Bitmap.createBitmap(fWidth, fHeight, Bitmap.Config.ARGB_8888);

		fWorkCanvas = new Canvas(fWorkBitmap);

		isInit = true;
	}
}
