package com.dorlavia.lilliput;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The rules the CAN data rests on: [ConCan] ids to CDataSource offsets (CConCanHolder, as the CAN threads'
// CGetFrame applies them) and the order of CCanFreeInterface's write pool, also when it runs full
@RunWith(RobolectricTestRunner.class)
public class CanRulesTest {

	private static CCanFreeInterface.CCanFrame frame(int id, boolean rtr, int... data) {
		CCanFreeInterface.CCanFrame f = new CCanFreeInterface.CCanFrame();
		f.ID = id;
		f.RTR = rtr;
		f.Len = data.length;
		for (int i = 0; i < data.length; i++) f.Data[i] = (byte) data[i];
		return f;
	}

	@Test
	public void conCanIdsLandAtTheirOffsets() {
		CConCanHolder holder = CConCanHolder.get();
		holder.addInfo(0, "272;0");
		holder.addInfo(0, "1296;10");
		holder.addInfo(0, "300");         // one field: no entry
		holder.addInfo(1, "272;40");      // the same id on the other channel
		holder.addInfo(2, "5;5");         // no such channel
		holder.normalizeOffset(0, 90);    // the thread's base + 10
		assertEquals(2, holder.getCount(0));
		assertEquals(100, holder.getInfoById(0, 1296).Offset);
		assertEquals(40, holder.getInfoById(1, 272).Offset);
		assertNull(holder.getInfoById(0, 300));
		assertEquals(0, holder.getCount(2));

		CDiagThreads.CThreadBuranKontroller thread = CDiagThreads.get().new CThreadBuranKontroller(); // channel 0
		thread.mDataSource = CDataSource.get();
		CCanFreeInterface.ICanGetFrame getFrame = thread.new CGetFrame();
		getFrame.getFrame(frame(0x510, false, 1, 2, 3, 4, 5, 6, 7, 8));
		getFrame.getFrame(frame(0x110, true, 9, 9));     // remote request: no data
		getFrame.getFrame(frame(0x111, false, 9, 9));    // an id not in [ConCan]
		CDataSource ds = CDataSource.get();
		ds.fixInputData();
		assertEquals(1, ds.getByte(100));
		assertEquals(1, ds.getByte(101));
		assertEquals(8, ds.getByte(108));
		assertEquals(0, ds.getByte(90));
		assertEquals(0, ds.getByte(91));

		getFrame.getFrame(frame(0x510, false));          // length 0
		ds.fixInputData();
		assertEquals(CDataSource.ERROR_PACKAGE_LENGTH_ZERO, ds.getByte(100) >> 4);
		assertEquals(8, ds.getByte(108));
	}

	@Test
	public void writePoolSendsInOrderAndKeepsTheNewestWhenFull() throws Exception {
		CCanFreeInterface cfi = new CCanFreeInterface();
		Field field = CCanFreeInterface.class.getDeclaredField("mWritePool");
		field.setAccessible(true);
		Object pool = field.get(cfi);
		Method pop = pool.getClass().getDeclaredMethod("pop", OutputStream.class);
		Method count = pool.getClass().getDeclaredMethod("getCount");
		pop.setAccessible(true);
		count.setAccessible(true);

		// the pipe format: ID u16 little-endian, RTR, length, 8 data bytes
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		cfi.sendFrame(frame(0x510, true, 0x11, 0x22, 0x33));
		pop.invoke(pool, out);
		assertArrayEquals(new byte[] {0x10, 0x05, 1, 3, 0x11, 0x22, 0x33, 0, 0, 0, 0, 0}, out.toByteArray());

		// 40 frames into 32 places: the 32 newest go out, oldest first
		for (int id = 1; id <= 40; id++)
			cfi.sendFrame(frame(id, false));
		assertEquals(32, count.invoke(pool));
		out.reset();
		while ((Integer) count.invoke(pool) > 0)
			pop.invoke(pool, out);
		byte[] sent = out.toByteArray();
		assertEquals(32 * 12, sent.length);
		for (int i = 0; i < 32; i++)
			assertEquals(9 + i, sent[i * 12]);
	}
}
