package com.dorlavia.lilliput;

import android.content.res.Resources;
import android.util.TypedValue;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;

// Host side: the panel's package holds the test's ISD file (sFile) in place of its own ISD resource (R.raw.vector)
@Implements(Resources.class)
public class ShadowIsd extends ShadowResources {
	public static String sFile;

	@RealObject private Resources mRes;

	@Implementation
	protected InputStream openRawResource(int id) throws Resources.NotFoundException {
		if (id != R.raw.vector) return mRes.openRawResource(id, new TypedValue());
		try {
			return new FileInputStream(sFile);
		} catch (FileNotFoundException e) {
			throw new Resources.NotFoundException(e.getMessage());
		}
	}
}
