package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The TECH button → ModeSelectionActivity → CAppCustom → USB key check (refuses: no key) →
// behind the check InputTechnologicParamsActivity edits the parameters → CTechnologicParams
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class TechParamsTest {

	@Test
	public void techButtonLeadsThroughTheKeyCheckToTheParams() throws Exception {
		MainActivity main = Host.start();
		Panel.touchKadr(main, 300, 824);		// "Техн. параметри"
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		ModeSelectionActivity mode = Robolectric.buildActivity(ModeSelectionActivity.class, asked).setup().get();
		for (String m : new String[] {"Рух", "Пульт перепуску", "Контроль реле"}) Panel.button(mode, m);
		Panel.click(mode, "Введення технологічних параметрів");

		// no USB key: CAppCustom sends the crew to CheckUsbActivity
		Intent next = shadowOf(mode).getNextStartedActivityForResult().intent;
		CheckUsbActivity check = Robolectric.buildActivity(CheckUsbActivity.class, next).setup().get();
		assertEquals("Вставте USB ключ", Host.text(check, R.id.tvHeader));

		// behind the check (which stays in force): the screen CAppCustom opens after checkMT() passes
		InputTechnologicParamsActivity.show();
		next = shadowOf(check).getNextStartedActivity();
		InputTechnologicParamsActivity tp = Robolectric.buildActivity(InputTechnologicParamsActivity.class, next).setup().get();
		assertEquals("", Host.text(tp, R.id.edSkorostemerNumber));
		assertEquals("50", Host.text(tp, R.id.edSpeedLimitVg));
		Panel.type(tp, R.id.edSkorostemerNumber, "4321");
		Panel.type(tp, R.id.edSpeedLimitVg, "\b\b60");
		Host.screenshot(tp, "target/tech-params.png");
		Panel.click(tp, "Зберегти");
		assertTrue(tp.isFinishing());
		assertEquals(4321, CTechnologicParams.get().getSkorostemerNumber());
		assertEquals(60, CTechnologicParams.get().getSpeedLimitYel());
		assertEquals(4321, PreferenceManager.getDefaultSharedPreferences(main).getInt(CTechnologicParams.TP_SKOROSTEMER_NUMBER, 0));

		// once more: the saved values are shown; what is typed then left with "Вихід" changes nothing
		tp = Robolectric.buildActivity(InputTechnologicParamsActivity.class, next).setup().get();
		assertEquals("4321", Host.text(tp, R.id.edSkorostemerNumber));
		Panel.type(tp, R.id.edSkorostemerNumber, "5");
		Panel.click(tp, "Вихід");		// hides the keyboard
		Panel.click(tp, "Вихід");
		assertTrue(tp.isFinishing());
		assertEquals(InputTechnologicParamsActivity.INPUT_TP_BACK, shadowOf(tp).getResultIntent().getIntExtra("Mode", 0));
		assertEquals(4321, CTechnologicParams.get().getSkorostemerNumber());

		// "Рух" takes the crew back to the kadres
		Panel.click(mode, "Рух");
		assertTrue(mode.isFinishing());
		shadowOf(main).receiveResult(asked, shadowOf(mode).getResultCode(), shadowOf(mode).getResultIntent());
		assertEquals(CKadres.KADR_NO_HOME, CKadres.get().getActiveIndex());
	}
}
