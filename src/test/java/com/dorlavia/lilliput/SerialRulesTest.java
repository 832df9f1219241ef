package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// The rules the serial data rests on: RMC sentences to position and speed, GPS fixes to the coordinate words of
// the data source, wheel frames to diameters and the diameters' range for programming
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealSleep.class)
public class SerialRulesTest {

	private static ArrayList<CGpsInterface.CMessageRMC> parse(String... sentences) {
		final ArrayList<CGpsInterface.CMessageRMC> got = new ArrayList<CGpsInterface.CMessageRMC>();
		CGpsInterface gps = new CGpsInterface();
		gps.setGetDataInterface(m -> got.add(m));
		for (String s : sentences) gps.processStringNMEA(s);
		return got;
	}

	@Test
	public void rmcSentencesGivePositionAndSpeedOnlyWithAFix() {
		ArrayList<CGpsInterface.CMessageRMC> got = parse(
				"$GPRMC,123519.00,A,4807.0380,N,01131.0000,E,022.4,084.4,230394,003.1,W*44",
				"$GPGGA,123523.00,4807.0380,N,01131.0000,E,1,08,0.9,545.4,M,46.9,M,,*60",
				"$GPRMC,123520.00,A,3351.2000,S,15112.6000,W,0.0,0.0,230394,,,A*5F",
				"$GPRMC,123521.00,V,,,,,,,230394,,,N*74");
		assertEquals(3, got.size());

		CGpsInterface.CCoordinates c = got.get(0).getCoordinates();
		assertTrue(c.isSet());
		assertEquals(48070380, c.getLatitude(), 4);	// minutes * 10^4, to a float's precision
		assertEquals(11310000, c.getLongitude(), 4);
		assertTrue(c.getIsNorth() && c.getIsEast());
		assertEquals(414, got.get(0).getSpeed());		// 22.4 knots in 0.1 km/h

		c = got.get(1).getCoordinates();
		assertTrue(c.isSet());
		assertFalse(c.getIsNorth() || c.getIsEast());

		// a receiver without a fix: no position, no speed
		assertFalse(got.get(2).getCoordinates().isSet());
		assertEquals(0, got.get(2).getSpeed());
	}

	@Test
	public void gpsFixesGoToTheCoordinateWordsWithTheirHemisphere() throws Exception {
		CGeneral.GPSChannel = 0;	// the thread takes its data source and stops: no port
		CDiagThreads.CThreadGPS thread = CDiagThreads.get().new CThreadGPS();
		thread.mBaseAddress = 200;
		thread.start();
		thread.join();
		CGpsInterface gps = new CGpsInterface();
		CDataSource data = CDataSource.get();

		thread.getRMC(gps.new CMessageRMC("123520.00,A,3327.0000,S,07040.0000,W,10.0,0.0,230394,,,A"));
		data.fixInputData();
		assertEquals(0x40000000 | 33270000, data.getDWord(205));
		assertEquals(0x10000000 | 70400000, data.getDWord(209));
		assertEquals(185, data.getUWordHf(213));

		// without a fix the last position stays
		thread.getRMC(gps.new CMessageRMC("123521.00,V,,,,,,,230394,,,N"));
		data.fixInputData();
		assertEquals(0x40000000 | 33270000, data.getDWord(205));
		assertEquals(0, data.getUWordHf(213));
	}

	@Test
	public void wheelFramesGiveTwelveBitDiametersPerSection() {
		SetWheelsActivity wheels = Robolectric.buildActivity(SetWheelsActivity.class).setup().get();
		CGeneral.context = wheels;
		CWheelsParams params = CWheelsParams.get();
		SetWheelsStartTest.receive(SetWheelsStartTest.wheelFrame(false, 0, 0xABC, 0x123, 0xFED, 0x0F0));
		SetWheelsStartTest.receive(SetWheelsStartTest.wheelFrame(true, 0, 1, 2, 3, 4));
		assertEquals(0xABC, params.getNewValue(0, 0));
		assertEquals(0x123, params.getNewValue(0, 1));
		assertEquals(0xFED, params.getNewValue(0, 2));
		assertEquals(0x0F0, params.getNewValue(0, 3));
		assertEquals(4, params.getNewValue(1, 3));
	}

	private static void program(SetWheelsActivity wheels, String value, String password) {
		EditText ed = SetWheelsStartTest.newValue(wheels, 1);
		ed.setText(value);
		ed.getOnFocusChangeListener().onFocusChange(ed, false);
		wheels.findViewById(R.id.btProgram).performClick();
		AlertDialog pwd = ShadowAlertDialog.getLatestAlertDialog();
		if (password == null) return;
		((EditText) shadowOf(pwd).getView()).setText(password);
		pwd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onlyDiametersOf800To1600AreProgrammedAndOnlyWithThePassword() {
		SetWheelsActivity wheels = Robolectric.buildActivity(SetWheelsActivity.class).setup().get();
		CGeneral.context = wheels;
		SetWheelsStartTest.receive(SetWheelsStartTest.wheelFrame(false, 0, 1000, 1000, 1000, 1000));

		for (String bad : new String[] {"799", "1601"}) {
			ShadowAlertDialog.reset();
			program(wheels, bad, null);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("Одне або більше значень встановлені некоректно", ShadowToast.getTextOfLatestToast());
		}

		program(wheels, "800", "012");
		assertEquals(wheels.getString(R.string.str_error_incorrect_pwd), ShadowToast.getTextOfLatestToast());
		assertEquals(-1, CGeneral.setWheelProgrammSection);

		program(wheels, "1600", "011");
		assertEquals(0, CGeneral.setWheelProgrammSection);
		assertEquals(1600, CWheelsParams.get().getNewValue(0, 1));
		// the controller could not program it
		SetWheelsStartTest.receive(SetWheelsStartTest.wheelFrame(false, 0x20, 1000, 1000, 1000, 1000));
		assertTrue(((TextView) wheels.findViewById(R.id.tvLog)).getText().toString().contains("НЕВДАЧА"));
	}
}
