/*
 * A SurfaceView that registers itself as its own surface callback in both constructors. It hands
 * its SurfaceHolder to CDraw.StandardHolder when the surface is created and clears
 * CUpdateThread.isInit whenever the surface changes.
 */
package com.dorlavia.lilliput;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class StandardView extends SurfaceView implements SurfaceHolder.Callback {

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        CDraw.StandardHolder = getHolder();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        // Android calls this at least once after creation and again on every size or format
        // change, and each call clears the flag.
        CUpdateThread.isInit = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) { }

    public StandardView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public StandardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only logs each onDraw call, after the default drawing.
        Log.d("StandardView: ", "OnDraw");
    }
}
