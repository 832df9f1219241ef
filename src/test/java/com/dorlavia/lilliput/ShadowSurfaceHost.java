package com.dorlavia.lilliput;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadow.api.Shadow;

// Host side (stands in for the panel's compositor): gives each SurfaceView a surface backed by a
// bitmap of the view's size, creates the surfaces once the window is laid out, and composes them
// with the window for a picture of the screen.
@Implements(SurfaceView.class)
public class ShadowSurfaceHost extends ShadowSurfaceView {

	@RealObject private SurfaceView mView;
	private final CHolder mHolder = new CHolder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return mHolder;
	}

	// Creates the surfaces of all SurfaceViews under root that have a size and no surface yet
	public static void createSurfaces(View root) {
		for (SurfaceView v : surfaceViews(root, new ArrayList<SurfaceView>())) {
			CHolder h = ((ShadowSurfaceHost) Shadow.extract(v)).mHolder;
			if (h.mBitmap == null && v.getWidth() > 0 && v.getHeight() > 0) {
				h.mBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
				for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(h.mCallbacks)) {
					c.surfaceCreated(h);
					c.surfaceChanged(h, 0, v.getWidth(), v.getHeight());
				}
			}
		}
	}

	// The window with its surfaces drawn over their views
	public static Bitmap screenshot(View root) {
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas can = new Canvas(bmp);
		root.draw(can);
		for (SurfaceView v : surfaceViews(root, new ArrayList<SurfaceView>())) {
			CHolder h = ((ShadowSurfaceHost) Shadow.extract(v)).mHolder;
			if (h.mBitmap == null || !v.isShown()) continue;
			int[] pos = new int[2];
			v.getLocationInWindow(pos);
			synchronized (h) {
				can.drawBitmap(h.mBitmap, pos[0], pos[1], null);
			}
		}
		return bmp;
	}

	private static ArrayList<SurfaceView> surfaceViews(View v, ArrayList<SurfaceView> list) {
		if (v instanceof SurfaceView) list.add((SurfaceView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				surfaceViews(((ViewGroup) v).getChildAt(i), list);
		return list;
	}

	private static class CHolder implements SurfaceHolder {
		private final ArrayList<Callback> mCallbacks = new ArrayList<Callback>();
		private volatile Bitmap mBitmap;

		public void addCallback(Callback callback) { mCallbacks.add(callback); }
		public void removeCallback(Callback callback) { mCallbacks.remove(callback); }
		public boolean isCreating() { return false; }
		public void setType(int type) { }
		public void setFixedSize(int width, int height) { }
		public void setSizeFromLayout() { }
		public void setFormat(int format) { }
		public void setKeepScreenOn(boolean screenOn) { }
		public Canvas lockCanvas() { return lockCanvas(null); }
		public Canvas lockCanvas(Rect dirty) {
			Bitmap b = mBitmap;
			return b == null ? null : new Canvas(b);
		}
		public void unlockCanvasAndPost(Canvas canvas) { }
		public Rect getSurfaceFrame() {
			Bitmap b = mBitmap;
			return b == null ? new Rect() : new Rect(0, 0, b.getWidth(), b.getHeight());
		}
		public Surface getSurface() { return null; }
	}
}
