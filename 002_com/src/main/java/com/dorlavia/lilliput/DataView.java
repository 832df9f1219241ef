/*
 * Surface view that gives its holder to CDraw when the surface is created and clears
 * CUpdateThread.isInit whenever the surface format or size changes.
 */
package com.dorlavia.lilliput;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class DataView extends SurfaceView implements SurfaceHolder.Callback {

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		CDraw.DataHolder = getHolder();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Clearing the flag makes CUpdateThread treat the surface as not yet set up.
		CUpdateThread.isInit = false;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	public DataView(Context context) {
		super(context);
		// Registers this view for its own surface callbacks.
		getHolder().addCallback(this);
	}

	public DataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("DataView: ", "OnDraw");
    }	
}
