package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Serial data from the start: the CP23 board and the GPS receiver (stubs/serialdev.py) at the far end of the panel's
// lines; the home kadr shows the board's speed, pressure and distance, the signals kadr the GPS speed and position
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class VectorSerialStartTest {

	@Test
	public void boardAndGpsValuesAreShown() throws Exception {
		StandIn board = new StandIn("python3", "stubs/serialdev.py", "cp23");
		StandIn gps = new StandIn("python3", "stubs/serialdev.py", "gps", "--speed", "72");
		try {
			// the GPS channel as the system info screen keeps it: COM3, /dev/ttymxc2
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
					.edit().putInt("GPSChannel", 3).commit();
			MainActivity main = Host.start();
			CDatHolder dats = CDatHolder.get();
			final CDatHolder.CDatAnalog speed = dats.getAnalog(0), pressure = dats.getAnalog(1),
					distance = dats.getAnalog(2), gpsSpeed = dats.getAnalog(4), lat = dats.getAnalog(5), lon = dats.getAnalog(6);

			// home kadr: the board's speed goes 0..100 km/h and back, the pressure 1..9 kgf/cm2, the distance grows
			assertTrue(Host.waitUntil(() -> speed.State != 0 && pressure.State != 0 && distance.iValue >= 2, 6000));
			final float speed1 = speed.fValue;
			assertTrue(Host.waitUntil(() -> speed.fValue != speed1, 2000));
			assertTrue(speed.fValue >= 0 && speed.fValue <= 100);
			assertTrue(pressure.fValue >= 1 && pressure.fValue <= 9);

			// signals kadr: the GPS speed and position (50°27' N, 30°31' E and going east)
			main.findViewById(R.id.bt_kadr1).performClick();
			assertTrue(Host.waitUntil(() -> gpsSpeed.State != 0 && lat.State != 0, 5000));
			assertEquals(72.0, gpsSpeed.fValue, 0.01);
			assertEquals(0x80000000 | 50270000, lat.iValue);
			final int lon1 = lon.iValue;
			assertEquals(0x2, lon1 >>> 28);
			assertTrue(Host.waitUntil(() -> lon.iValue > lon1, 3000));
			Host.runFor(main, 500);
			Host.screenshot(main, "target/serial.png");
		} finally {
			board.stop();
			gps.stop();
		}
	}
}
