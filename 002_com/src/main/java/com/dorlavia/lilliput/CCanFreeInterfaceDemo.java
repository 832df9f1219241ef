/*
 * Simulates a CAN port without hardware: init starts a thread that every 100 ms builds fixed
 * eight-byte frames and hands each to the inherited settings' getFrameIntf callback. Index 0 emits
 * ids 0x280 to 0x292 and index 1 emits 0x110, each id also repeated with bit 0x400 set. Static
 * values change on some cycles so a few bytes vary over time, and each cycle sets this channel's
 * bit in sIsDataOnChannels.
 */
package com.dorlavia.lilliput;

import android.os.SystemClock;

public class CCanFreeInterfaceDemo extends CCanFreeInterface {

	private CReadThread mReadThread;
	private int mCycleCnt = 0;

	@Override
	public boolean init(int portNo, int canType) {
		boolean ok = false;
		// portNo is 1-based, so ports 1 and 2 map to the indexes the read loop switches on; any
		// other port sends no frames but still marks its bit.
		mCanIndex = portNo - 1;

		mReadThread = new CReadThread();
		mReadThread.start();

		ok = true;
		return ok;
	}

	public class CReadThread extends Thread {
		@Override
		public void run() {
			super.run();

			while (true) {
				if (mCanIndex == 0)
					readAURT();
				else if (mCanIndex == 1)
					readController();

				// Marks this channel as having data, e.g. index 1 ORs in 2; the bit is set even if
				// no frame was sent.
				sIsDataOnChannels |= 1 << mCanIndex;

				mCycleCnt++;

				// The loop never exits, so the thread runs for the life of the process at roughly
				// ten cycles a second.
				SystemClock.sleep(100);
			}
		}
	}

	/**
	 * Static, so shared by all demo instances; the ++ in readAURT wraps it from 127 to -128.
	 */
	private static byte utedValueA = 0x22;
	private static byte utedValueB = 0x25;

	private static byte iykValueA = 0x22;
	private static byte iykValueB = 0x25;

	private static byte izbValueA = 0x22;
	private static byte izbValueB = 0x25;

	/**
	 * Flipped with XOR 0x20, so byte 6 of frame 0x284 alternates between 0x15 and 0x35.
	 */
	private static byte speedMask = 0x01;

	private void readFrame(int frameID) {
		CCanFrame frame = new CCanFrame();
		frame.ID = frameID;
		frame.Len = 8;
		frame.RTR = false;

		// Ids with no case, such as 0x282, fall to default and carry all-zero data; 0x289 and
		// 0x28a, with or without 0x400, share one payload.
		switch (frameID) {
			case 0x110: //контроллер
				frame.Data[0] = 0x00;
				frame.Data[1] = 0x00;
				frame.Data[2] = 0x00;
				frame.Data[3] = 0x11;
				frame.Data[4] = 0x00;
				frame.Data[5] = 0x00;
				frame.Data[6] = 0x00;
				frame.Data[7] = 0x00;
				break;

			case 0x280:
				frame.Data[0] = 0x01;
				frame.Data[1] = 0x02;
				frame.Data[2] = 0x03;
				frame.Data[3] = 0x04;
				frame.Data[4] = 0x05;
				frame.Data[5] = 0x06;
				frame.Data[6] = utedValueA;
				frame.Data[7] = 0x04;
				break;

			case 0x281:
				frame.Data[0] = 0x11;
				frame.Data[1] = 0x12;
				frame.Data[2] = 0x13;
				frame.Data[3] = 0x14;
				frame.Data[4] = (byte) 0xAE;
				frame.Data[5] = 0x02;
				frame.Data[6] = utedValueA;
				frame.Data[7] = 0x04;
				break;

			case 0x284:
				frame.Data[0] = 0x00;
				frame.Data[1] = 0x00;
				frame.Data[2] = 0x00;
				frame.Data[3] = 0x00;
				frame.Data[4] = 0x00;
				frame.Data[5] = 0x00;
				frame.Data[6] = (byte) (0x14 | speedMask);
				frame.Data[7] = 0x03;
				break;

			case 0x289:
			case 0x28a:
			case 0x289 | 0x400:
			case 0x28a | 0x400:
				frame.Data[0] = 0x08;
				frame.Data[1] = 0x00;
				frame.Data[2] = (byte) 0xCE;
				frame.Data[3] = 0x02;
				frame.Data[4] = (byte) 0xE0;
				frame.Data[5] = 0x02;
				frame.Data[6] = (byte) 0xE6;
				frame.Data[7] = 0x02;
				break;

			case 0x28b:
				frame.Data[0] = -21;
				frame.Data[1] = 0x02;
				frame.Data[2] = -93;
				frame.Data[3] = 0x42;
				frame.Data[4] = 0x01;
				frame.Data[5] = 0x00;
				frame.Data[6] = 0x00;
				frame.Data[7] = 0x00;
				break;

			case 0x110 | 0x400: //контроллер
				frame.Data[0] = 0x00;
				frame.Data[1] = 0x00;
				frame.Data[2] = 0x00;
				frame.Data[3] = 0x00;
				frame.Data[4] = 0x00;
				frame.Data[5] = 0x00;
				frame.Data[6] = 0x00;
				frame.Data[7] = 0x00;
				break;

			case 0x280 | 0x400:
				frame.Data[0] = 0x01;
				frame.Data[1] = 0x02;
				frame.Data[2] = 0x03;
				frame.Data[3] = 0x04;
				frame.Data[4] = (byte) 0x8E;
				frame.Data[5] = 0x02;
				frame.Data[6] = utedValueB;
				frame.Data[7] = 0x04;
				break;

			case 0x281 | 0x400:
				frame.Data[0] = 0x11;
				frame.Data[1] = 0x12;
				frame.Data[2] = 0x13;
				frame.Data[3] = 0x14;
				frame.Data[4] = 0x7A;
				frame.Data[5] = 0x02;
				frame.Data[6] = utedValueB;
				frame.Data[7] = 0x04;
				break;

			case 0x28b | 0x400:
				frame.Data[0] = 0x00;
				frame.Data[1] = 0x00;
				frame.Data[2] = 0x00;
				frame.Data[3] = 0x00;
				frame.Data[4] = 0x00;
				frame.Data[5] = 0x00;
				frame.Data[6] = 0x00;
				frame.Data[7] = 0x00;
				break;

			default:
				frame.Data[0] = 0x00;
				frame.Data[1] = 0x00;
				frame.Data[2] = 0x00;
				frame.Data[3] = 0x00;
				frame.Data[4] = 0x00;
				frame.Data[5] = 0x00;
				frame.Data[6] = 0x00;
				frame.Data[7] = 0x00;
				break;
		}

		// Frames are delivered synchronously on the read thread; with no callback set they are
		// built and dropped.
		if (mSettings.getFrameIntf != null)
			mSettings.getFrameIntf.getFrame(frame);
	}

	/**
	 * Sends 19 ids from 0x280 to 0x292, each followed by its 0x400 copy, for 38 frames per cycle.
	 */
	private void readAURT() {
		readFrame(0x280);
		readFrame(0x280 | 0x400);

		readFrame(0x281);
		readFrame(0x281 | 0x400);

		readFrame(0x282);
		readFrame(0x282 | 0x400);

		readFrame(0x283);
		readFrame(0x283 | 0x400);

		readFrame(0x284);
		readFrame(0x284 | 0x400);

		readFrame(0x285);
		readFrame(0x285 | 0x400);

		readFrame(0x286);
		readFrame(0x286 | 0x400);

		readFrame(0x287);
		readFrame(0x287 | 0x400);

		readFrame(0x288);
		readFrame(0x288 | 0x400);

		readFrame(0x289);
		readFrame(0x289 | 0x400);

		readFrame(0x28a);
		readFrame(0x28a | 0x400);

		readFrame(0x28b);
		readFrame(0x28b | 0x400);

		readFrame(0x28c);
		readFrame(0x28c | 0x400);

		readFrame(0x28d);
		readFrame(0x28d | 0x400);

		readFrame(0x28e);
		readFrame(0x28e | 0x400);

		readFrame(0x28f);
		readFrame(0x28f | 0x400);

		readFrame(0x290);
		readFrame(0x290 | 0x400);

		readFrame(0x291);
		readFrame(0x291 | 0x400);

		readFrame(0x292);
		readFrame(0x292 | 0x400);

		// mCycleCnt is incremented only after this returns, so at count 0 all three updates fire;
		// later A steps every 7 cycles, B every 8, and the mask flips every 21.
		if (mCycleCnt % 7 == 0)
			utedValueA++;

		if (mCycleCnt % 8 == 0)
			utedValueB++;

		if (mCycleCnt % 21 == 0)
			speedMask = (byte) (speedMask ^ 0x20);
	}

	private void readController() {
		readFrame(0x110);
		readFrame(0x110 | 0x400);
	}
}
