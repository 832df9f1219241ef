/*
 * Runs the periodic refresh loop. About every 200 ms it latches input data from one or two
 * sources, recalculates the data holders, and redraws the active frame onto the surface that
 * matches its kind. Drawing is double-buffered: on a full redraw the background goes into a back
 * bitmap, which is copied into a work bitmap. The frame is then drawn over the work bitmap, and
 * the result is blitted to the locked canvas. The bitmaps are sized from the first canvas
 * obtained, and finish stops the loop after the current pass.
 */
package com.dorlavia.buranm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

public class CUpdateThread extends Thread {
    /**
     * Target length of one pass in milliseconds.
     */
    private static final int UPDATE_TIME = 200;

    private Bitmap fBackBitmap;
    private Bitmap fWorkBitmap;

    private int fHeight;
    private int fWidth;

    private Canvas fWorkCanvas;
    private boolean flag;
    private boolean fFinish = false;

    public static boolean isInit;

    public void run(){
        super.run();
        flag = false;
        long t1, t2, timeToWait;

        int i = 0;

        while (!fFinish){
            t1 = System.currentTimeMillis();

            CDataSource.get().fixInputData();
            if (CGeneral.isTwoUnitsWork)
                CDataSource.get2().fixInputData();
            CDatHolder.get().calc(false);

            drawKadr();

            t2 = System.currentTimeMillis();
            // Work time is subtracted from the period: a 150 ms pass sleeps 50 ms. A pass of 200
            // ms or more does not sleep, and the next pass starts at once.
            timeToWait = UPDATE_TIME - (t2 - t1);
            if (timeToWait > 0)
                SystemClock.sleep(timeToWait);
            ++i;
        }
    }

    private void drawBackGround(CKadres.CKadr iKadr){
        fWorkCanvas.setBitmap(fBackBitmap);
        iKadr.drawBack(fWorkCanvas);
        fWorkCanvas.setBitmap(fWorkBitmap);
        fWorkCanvas.drawBitmap(fBackBitmap, 0, 0, null);
    }

    private void drawKadr() {
        CKadres.CKadr iKadr = CKadres.get().getActiveKadr();
        iKadr.update();

        // The header is drawn before the redraw request is cleared below, so it follows the same
        // request.
        if (CDraw.NeedRedrawKadr)
            iKadr.drawHeader();

        SurfaceHolder fHolderToUse;
        // Проверим- это обычный кадр или кадр "Данные"
        boolean isStandardKadr = (iKadr.Func != 1);
        // Frames with Func 1 draw on the data surface; all others draw on the standard surface.
        if (isStandardKadr)
            fHolderToUse = CDraw.StandardHolder;
        else
            fHolderToUse = CDraw.DataHolder;

        // Если не надо рисовать на кадре, то незачем и вызывать
        if (fHolderToUse == null)
            return;
        // Both redraw requests are consumed here. NeedRedrawKadr is cleared, and
        // UpdateNeedRedrawKadr carries the decision to the draw calls of this pass.
        if (CDraw.NeedRedrawKadr || CVisualDat.NeedRedraw) {
            CDraw.NeedRedrawKadr = false;
            CDraw.UpdateNeedRedrawKadr = true;
        }
        else
            CDraw.UpdateNeedRedrawKadr = false;

        Canvas iCan = fHolderToUse.lockCanvas();
        if (iCan != null){
            // The first canvas obtained sizes the bitmaps, and a full redraw is forced so the new
            // back bitmap gets its background. isInit is static, so the flag is shared by all
            // instances.
            if (!isInit) {
                init(iCan);
                CDraw.UpdateNeedRedrawKadr = true;
            }

            if (CDraw.UpdateNeedRedrawKadr)
                drawBackGround(iKadr);

            // Locking the holder keeps any other code that synchronizes on the same holder out
            // while the frame is composed.
            synchronized (fHolderToUse) {
                fWorkCanvas.setBitmap(fWorkBitmap);
                iKadr.draw(fWorkCanvas, CDraw.UpdateNeedRedrawKadr);
                iCan.drawBitmap(fWorkBitmap, 0, 0, null);
            }

            // Every canvas returned by lockCanvas is posted here, because the surface stays locked
            // until it is.
            fHolderToUse.unlockCanvasAndPost(iCan);
            flag = true;
        }
    }

    /**
     * The loop checks this flag only between passes, so the current pass completes first.
     */
    public void finish(){
        fFinish = true;
    }

    private void init(Canvas iCan) {
        fHeight = iCan.getHeight();
        fWidth = iCan.getWidth();

        fBackBitmap = Bitmap.createBitmap(fWidth, fHeight, Bitmap.Config.ARGB_8888);
        fWorkBitmap = Bitmap.createBitmap(fWidth, fHeight, Bitmap.Config.ARGB_8888);
        fWorkCanvas = new Canvas(fWorkBitmap);

        isInit = true;
    }
}
