package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The rules under the alarms: value states from the ISD's limits and errors (CDatHolder), messages
// counted by colour (CAvMsgManager) and moved to the history when they end
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

	private static boolean sLoaded;
	private static final int CHANNEL = 10;	// CP23 data frame: state byte, then the frame's data

	@Before
	public void loadIsdOnce() {
		if (sLoaded) return;
		MainActivity.sMainActivity = Robolectric.buildActivity(MainActivity.class).get();
		CGeneral.context = MainActivity.sMainActivity;
		CGeneral.resources = MainActivity.sMainActivity.getResources();
		assertTrue(new CIniIsd(MainActivity.sMainActivity, CAppConfig.getIsdId()).Init());
		sLoaded = true;
	}

	// a CP23 data frame as CThreadVectorCP23Com writes it (speed and pressure in 0.1, the discrete word), then a calculation
	private static void frame(int speed, int pressure, int discrete) {
		CDataSource ds = CDataSource.get();
		ds.setChanGood(CHANNEL);
		ds.setInputWordHf(CHANNEL + 1, speed);
		ds.setInputWordHf(CHANNEL + 9, pressure);
		ds.setInputWordHf(CHANNEL + 12, discrete);
		calc();
	}

	private static void calc() {
		CDataSource.get().fixInputData();
		CDatHolder.get().calc(false);
	}

	// states of speed, pressure, "ЕПК вимкнено" (error of state 4), "Боксування" (state 3), "Тяга" (state 1)
	private static String states() {
		CDatHolder h = CDatHolder.get();
		return "" + h.getAnalog(0).State + h.getAnalog(1).State
				+ h.getDiskr(7).State + h.getDiskr(8).State + h.getDiskr(0).State;
	}

	@Test
	public void limitsAndDiscreteErrorsGiveStates() {
		frame(799, 36, 0);
		assertEquals("11111", states());
		// yellow limits are reached at their value: speed 80 up, pressure 3.5 down
		frame(800, 35, 0x0100);
		assertEquals("33131", states());
		frame(899, 21, 0);
		assertEquals("33111", states());
		// red limits: speed 90, pressure 2; the EPK bit (byte 13 bit 7) and thrust (bit 0) set
		frame(900, 20, 0x0081);
		assertEquals("44411", states());
		assertEquals(1, CDatHolder.get().getDiskr(0).iValue);

		// a channel error keeps the last values until it has repeated 5 times, then there is no data
		for (int i = 0; i < 3; i++) CDataSource.get().setChanError(CHANNEL, CDataSource.ERROR_NOFRAME);
		calc();
		assertEquals("44411", states());
		for (int i = 0; i < 2; i++) CDataSource.get().setChanError(CHANNEL, CDataSource.ERROR_NOFRAME);
		calc();
		assertEquals("00000", states());
		assertEquals(0, CDatHolder.get().getAnalog(0).iValue);
	}

	@Test
	public void messagesFollowStatesAndEndInHistory() {
		CAvMsgManager man = CAvMsgManager.get();
		frame(500, 50, 0);
		int history = CHistoryManager.get().getCount();
		assertEquals(0, man.getCount());
		frame(950, 30, 0x0180);
		assertEquals(2, man.getCount(CAvMsgManager.MSG_COLOR_RED));		// speed, EPK
		assertEquals(2, man.getCount(CAvMsgManager.MSG_COLOR_YELLOW));	// pressure, wheel slip
		// yellow to red: the yellow message ends and a red one begins
		frame(950, 15, 0x0180);
		assertEquals(3, man.getCount(CAvMsgManager.MSG_COLOR_RED));
		assertEquals(1, man.getCount(CAvMsgManager.MSG_COLOR_YELLOW));
		assertEquals(history + 1, CHistoryManager.get().getCount());
		CAvMsg ended = CHistoryManager.get().getMsg(0);
		assertTrue(ended.inHistory);
		assertEquals(CDatHolder.CDat.STATE_PRED, ended.MsgState);
		// all back to normal: every message goes to the history, newest first
		frame(500, 50, 0);
		assertEquals(0, man.getCount());
		assertEquals(history + 5, CHistoryManager.get().getCount());
		assertEquals("Аварійно низький: Тиск у гальмівній магістралі", CHistoryManager.get().getMsg(0).getMsgStringErr());
	}

	private static CAvMsg msg(int clas, int state) {
		CAvMsg m = new CAvMsg();
		m.MsgClas = clas;
		m.MsgState = state;
		return m;
	}

	private static String counts() {
		CAvMsgManager man = CAvMsgManager.get();
		return man.getCount(CAvMsgManager.MSG_COLOR_RED) + " " + man.getCount(CAvMsgManager.MSG_COLOR_YELLOW)
				+ " " + man.getCount(CAvMsgManager.MSG_COLOR_BLUE);
	}

	@Test
	public void messagesAreCountedByColour() {
		CAvMsgManager man = CAvMsgManager.get();
		String before = counts();
		assertEquals("0 0 0", before);
		CAvMsg red = msg(1, 4), yellow = msg(0, 3), dataError = msg(1, 5), service = msg(3, 4), classTwo = msg(2, 4);
		man.isChanged();
		man.add(red);
		man.add(yellow);
		assertTrue(man.isChanged());
		assertFalse(man.isChanged());
		// data errors, service messages and class 2 count as blue; class 2 is never the last message
		man.add(dataError);
		man.add(service);
		man.add(classTwo);
		assertEquals("1 1 3", counts());
		assertSame(service, man.getLastMsg());
		man.remove(service);
		assertSame(yellow, man.getLastMsg());
		man.remove(yellow);
		man.remove(red);
		assertEquals("0 0 2", counts());
		assertNull(man.getLastMsg());
		man.remove(dataError);
		man.remove(classTwo);
		assertEquals(before, counts());
	}
}
