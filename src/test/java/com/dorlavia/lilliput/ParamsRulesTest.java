package com.dorlavia.lilliput;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The rules of the parameter screens: defaults of CTechnologicParams, the speed sensor coefficients in
// hundredths, the required fields of InputTrainParamsActivity and what CTrainParams keeps
@RunWith(RobolectricTestRunner.class)
public class ParamsRulesTest {

	@Before
	public void setUp() {
		MainActivity.sMainActivity = Robolectric.buildActivity(MainActivity.class).get();
		CGeneral.context = MainActivity.sMainActivity;
		CTechnologicParams.get().load();
	}

	@Test
	public void techParamsDefaultsAndCoefficientsKeptInHundredths() {
		CTechnologicParams tp = CTechnologicParams.get();
		// speedometer, loco number, cabin, loco type, ALSN, Vg, Vcg, DDS, DPS, configuration, max speed
		assertArrayEquals(new int[] {-1, -1, 1, -1, 0, 50, 40, 7780, 1400, -1, 100}, new int[] {tp.getSkorostemerNumber(),
				tp.getTrainNumber(), tp.getCabinNumber(), tp.getTrainType(), tp.getALSNType(), tp.getSpeedLimitYel(),
				tp.getSpeedLimitRedYel(), tp.getCoefDatSpeedDDS(), tp.getCoefDatSpeedDPS(), tp.getConfig(), tp.getMaxSpeed()});

		// 77.20 is shown as the float gives it (77.199997); saved unchanged it stays 77.20
		PreferenceManager.getDefaultSharedPreferences(MainActivity.sMainActivity).edit()
				.putInt(CTechnologicParams.TP_COEF_DAT_SPEED_DDS, 7720).commit();
		tp.load();
		Activity a = Robolectric.buildActivity(InputTechnologicParamsActivity.class).setup().get();
		Panel.click(a, "Зберегти");
		assertEquals(7720, tp.getCoefDatSpeedDDS());
		// typed: the keyboard has no point key, so the shown value is cut back to "77." and 02 typed
		a = Robolectric.buildActivity(InputTechnologicParamsActivity.class).setup().get();
		Panel.type(a, R.id.edCoefDatSpeedDDS, "\b\b\b\b\b\b02");
		assertEquals("77.02", Host.text(a, R.id.edCoefDatSpeedDDS));
		Panel.click(a, "Зберегти");
		assertEquals(7702, tp.getCoefDatSpeedDDS());
	}

	@Test
	public void trainParamsNeedDriverAndRouteAndOnlyTheseOutliveARestart() {
		CTrainParams params = CTrainParams.get();
		Activity a = Robolectric.buildActivity(InputTrainParamsActivity.class).setup().get();
		Panel.type(a, R.id.edDriverNumber, "1234");
		Panel.type(a, R.id.edTrainNumber, "2345");
		Panel.click(a, "Встановити");
		assertEquals("Помилка! Не встановлено номер маршрута", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing() || params.isSetted());
		Panel.type(a, R.id.edRouteNumber, "56");
		Panel.click(a, "Встановити");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertArrayEquals(new int[] {1234, 56, 2345, -1, -1}, new int[] {params.getDriverNumber(), params.getRouteNumber(),
				params.getTrainNumber(), params.getTrainWeight(), params.getAxleNumber()});

		// during the trip: the driver stays, the rest may be changed
		a = Robolectric.buildActivity(InputTrainParamsActivity.class).setup().get();
		assertFalse(a.findViewById(R.id.edDriverNumber).isEnabled());
		Panel.button(a, "Змінити");

		// the program started again: driver and route come back, the train is to be entered anew
		params.load();
		assertArrayEquals(new int[] {1234, 56, -1}, new int[] {params.getDriverNumber(), params.getRouteNumber(), params.getTrainNumber()});
	}
}
