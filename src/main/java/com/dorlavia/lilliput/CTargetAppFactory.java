package com.dorlavia.lilliput;

import android.content.pm.ActivityInfo;

// Варианты программы (цели установки): текущая сборка и другие, которые установщик удаляет
public class CTargetAppFactory {

	public static class CTargetApp {
		private String mPackageName;
		private boolean mIsLandscape;

		public CTargetApp(String packageName, boolean isLandscape) {
			mPackageName = packageName;
			mIsLandscape = isLandscape;
		}

		public String getPackageName() {
			return mPackageName;
		}

		public boolean isLandscapeOrientation() {
			return mIsLandscape;
		}
	}

	private static CTargetAppFactory sInstance = null;

	private CTargetApp[] mTargets;

	private CTargetAppFactory() {
		boolean isLandscape = CAppConfig.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| CAppConfig.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		mTargets = new CTargetApp[] {
			new CTargetApp("com.dorlavia.lilliput", isLandscape),	// эта сборка (Вектор)
			new CTargetApp("com.dorlavia.nitka", true),			// Нитка
			new CTargetApp("com.dorlavia.buranm", true)			// Буран-М
		};
	}

	public static CTargetAppFactory getInstance() {
		if (sInstance == null)
			sInstance = new CTargetAppFactory();
		return sInstance;
	}

	public CTargetApp getCurrentTargetApp() {
		return mTargets[0];
	}

	public int getTargetCount() {
		return mTargets.length;
	}

	public CTargetApp getTargetApp(int index) {
		if (index < 0 || index >= mTargets.length)
			return null;
		return mTargets[index];
	}
}
