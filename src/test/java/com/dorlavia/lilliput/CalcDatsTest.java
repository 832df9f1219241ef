package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Calculated values of CDatHolder: a difference of two analogs, a logic discrete (x&y) with its alarm and
// a multitext discrete's states, on src/test/resources/calc.isd handed in by ShadowIsd
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIsd.class)
public class CalcDatsTest {

	private static final int NONE = 0, STAT = 1, AVAR = 4;	// value states (CDatHolder.CDat)

	private static void calc() {
		CDataSource.get().fixInputData();
		CDatHolder.get().calc(false);
	}

	@Test
	public void calculatedValuesFollowTheirInputs() {
		ShadowIsd.sFile = "src/test/resources/calc.isd";
		MainActivity.sMainActivity = Robolectric.buildActivity(MainActivity.class).get();
		CGeneral.context = MainActivity.sMainActivity;
		CGeneral.resources = MainActivity.sMainActivity.getResources();
		assertTrue(new CIniIsd(MainActivity.sMainActivity, CAppConfig.getIsdId()).Init());
		CDataSource ds = CDataSource.get();
		CDatHolder h = CDatHolder.get();

		// A-B has no data while B's channel has none, then the difference
		ds.setInputByte(10, (byte) 50);
		ds.setInputByte(21, (byte) 20);
		calc();
		assertEquals(NONE, h.getAnalog(2).State);
		ds.setChanGood(20);
		calc();
		assertEquals(STAT, h.getAnalog(2).State);
		assertEquals(30, h.getAnalog(2).iValue);

		// X&Y: set (an alarm) when both are, in the next cycle as the work mode asks
		ds.setInputByte(12, (byte) 0x01);
		calc();
		calc();
		assertEquals(0, h.getDiskr(2).iValue);
		assertEquals(STAT, h.getDiskr(2).State);
		ds.setInputByte(12, (byte) 0x03);
		calc();
		calc();
		assertEquals(1, h.getDiskr(2).iValue);
		assertEquals(AVAR, h.getDiskr(2).State);

		// the multitext discrete: 1 and 2 are normal, 3 an alarm, 0 no data
		int[] states = new int[4];
		for (int v = 0; v < 4; v++) {
			ds.setInputByte(12, (byte) (v << 2));
			calc();
			states[v] = h.getDiskr(3).State;
		}
		assertEquals("" + NONE + STAT + STAT + AVAR, "" + states[0] + states[1] + states[2] + states[3]);
	}
}
