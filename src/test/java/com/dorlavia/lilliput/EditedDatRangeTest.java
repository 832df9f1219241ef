package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// CEditedDatHolder's rules for edited values ([DatType4] of the ISD): an integer value outside its range is
// refused and not saved, a yes/no value takes 0 or 1, the saved value replaces the ISD's one, also before it is
// shown or changed
@RunWith(RobolectricTestRunner.class)
public class EditedDatRangeTest {

	private SharedPreferences mPref;

	@Before
	public void setUp() {
		MainActivity.sMainActivity = Robolectric.buildActivity(MainActivity.class).get();
		mPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.sMainActivity);
	}

	@Test
	public void intValueStaysInItsRange() {
		CEditedDatHolder.get().addDat("Діаметр бандажа;WheelD;1;900;1250;1050;5;0");
		CEditedDatHolder.CEditedDat dat = CEditedDatHolder.get().getDatById("WheelD");
		assertFalse(dat.SetValue(1251));
		assertFalse(dat.SetValue(899));
		assertEquals(1050, dat.getValue());
		assertFalse(mPref.contains("Edited_WheelD"));
		assertTrue(dat.SetValue(1250));
		assertEquals(1250, mPref.getInt("Edited_WheelD", 0));
	}

	@Test
	public void yesNoValueAndSavedValue() {
		mPref.edit().putInt("Edited_Sound", 0).commit();
		CEditedDatHolder.get().addDat("Звуковий сигнал;Sound;0;0;1;1;1;0");
		CEditedDatHolder.CEditedDat dat = CEditedDatHolder.get().getDatById("Sound");
		assertEquals(0, dat.getValue());
		assertTrue(dat.SetValue(7));
		assertEquals(1, mPref.getInt("Edited_Sound", 0));
	}

	@Test
	public void savedValueIsReadBeforeItIsShownOrChanged() {
		mPref.edit().putInt("Edited_Volume", 7).putInt("Edited_Light", 7).commit();
		CEditedDatHolder.get().addDat("Гучність;Volume;1;0;10;5;1;0");
		CEditedDatHolder.get().addDat("Яскравість;Light;1;0;10;5;1;0");
		assertEquals("7", CEditedDatHolder.get().getDatById("Volume").getValueText());
		// the ISD's value set over a saved other one is saved too
		assertTrue(CEditedDatHolder.get().getDatById("Light").SetValue(5));
		assertEquals(5, mPref.getInt("Edited_Light", 0));
	}
}
