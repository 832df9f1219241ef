package com.dorlavia.lilliput;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

// Host side: on the panel SystemClock.sleep() really waits; the program's threads pace themselves with it.
@Implements(SystemClock.class)
public class ShadowRealSleep extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
