/*
 * Generates synthetic CAN frames with no hardware behind them. init starts a background thread
 * that, every 100 ms, builds fixed eight-byte frames and hands each one to mSettings.getFrameIntf
 * when that callback is set. Channel index 0 produces frames for IDs 0x280–0x292 and their
 * 0x680–0x692 pairs, and index 1 produces two IDs. After each pass the thread sets this channel's
 * bit in the shared sIsDataOnChannels and advances a cycle count. That count drives static
 * counters, shared by every instance, which change a few data bytes over time.
 */
package com.dorlavia.buranm;

import android.os.SystemClock;

public class CCanFreeInterfaceDemo extends CCanFreeInterface {
	/**
	 * Byte 6 of 0x280 and 0x281 comes from this counter, and counter B feeds the same byte of
	 * 0x680 and 0x681. Being bytes, they wrap from 127 to -128.
	 */
	private static byte utedCounterA = 34; // 0x22
	private static byte utedCounterB = 37; // 0x25
	private static byte iykValueA = 34; // 0x22
	private static byte iykValueB = 37; // 0x25
	private static byte izbValueA = 34; // 0x22
	private static byte izbValueB = 37; // 0x25
	/**
	 * Bit 5 is toggled every 21 cycles, so byte 6 of 0x284 alternates between 0x15 and 0x35.
	 */
	private static byte speedMask = 1;
	
	private CReadThread mReadThread;
	
	public class CReadThread extends Thread {
		@Override
		public void run() {
			super.run();

			while (true) {
				if (mCanIndex == 0) {
					readAURT();
				} else if (mCanIndex == 1) {
					readController();
				}
				// For example, index 1 sets 0x02. An index other than 0 or 1 still sets its bit
				// even though no frames were sent.
				CCanFreeInterface.sIsDataOnChannels |= (1 << mCanIndex);
				// The first pass runs with a count of 0, which satisfies all three modulo tests in
				// readAURT, so every counter changes after that first pass.
				mCycleCnt++;
				SystemClock.sleep(100);
			}
		}
	} // CReadThread
	
	private int mCycleCnt = 0;
	
	
	@Override
	public boolean init(int portNo, int canType) {
		// Ports are numbered from 1, so port 1 gives index 0 (the long ID list) and port 2 gives
		// index 1 (the two-ID list). The result is always true.
		mCanIndex = portNo-1;
		mReadThread = new CReadThread();
		mReadThread.start();
		return true;
	}
	
	/**
	 * Frames are built fresh on each call and delivered synchronously on the reading thread. IDs
	 * with no case get eight zero bytes, and without a callback the frame is simply dropped.
	 */
	private void readFrame(int id) {
		CCanFrame canFrame = new CCanFrame();
		canFrame.ID = id;
		canFrame.Len = 8;
		canFrame.RTR = false;
		
		switch (id) {
		case 0x110:
			canFrame.Data[0] = (byte) 0;
			canFrame.Data[1] = (byte) 0;
			canFrame.Data[2] = (byte) 0;
			canFrame.Data[3] = (byte) 17;
			canFrame.Data[4] = (byte) 0;
			canFrame.Data[5] = (byte) 0;
			canFrame.Data[6] = (byte) 0;
			canFrame.Data[7] = (byte) 0;
			break;
		case 0x280:
			canFrame.Data[0] = 1;
			canFrame.Data[1] = 2;
			canFrame.Data[2] = 3;
			canFrame.Data[3] = 4;
			canFrame.Data[4] = 5;
			canFrame.Data[5] = 6;
			canFrame.Data[6] = utedCounterA;
			canFrame.Data[7] = 4;
			break;
		case 0x281:
			canFrame.Data[0] = 17; // 0x11
			canFrame.Data[1] = 18; // 0x12
			canFrame.Data[2] = 19; // 0x13
			canFrame.Data[3] = 20; // 0x14
			canFrame.Data[4] = (byte) 174; // 0xAE
			canFrame.Data[5] = 2;  // 0x02
			canFrame.Data[6] = utedCounterA;
			canFrame.Data[7] = 4;
			break;
		case 0x284:
			canFrame.Data[0] = 0;
			canFrame.Data[1] = 0;
			canFrame.Data[2] = 0;
			canFrame.Data[3] = 0;
			canFrame.Data[4] = 0;
			canFrame.Data[5] = 0;
			canFrame.Data[6] = (byte) (0x14 | speedMask);
			canFrame.Data[7] = 3;
			break;
		case 0x289:
		case 0x28A:
		case 0x689:
		case 0x68A:
			canFrame.Data[0] = 8;
			canFrame.Data[1] = 0;
			canFrame.Data[2] = (byte) 206;
			canFrame.Data[3] = 2;
			canFrame.Data[4] = (byte) 224;
			canFrame.Data[5] = 2;
			canFrame.Data[6] = (byte) 230;
			canFrame.Data[7] = 2;
			break;
		case 0x28B:
			canFrame.Data[0] = (byte) 235;
			canFrame.Data[1] = 2;
			canFrame.Data[2] = (byte) 163;
			canFrame.Data[3] = 66;
			canFrame.Data[4] = 1;
			canFrame.Data[5] = 0;
			canFrame.Data[6] = 0;
			canFrame.Data[7] = 0;
			break;
		case 0x510:
			canFrame.Data[0] = 0;
			canFrame.Data[1] = 0;
			canFrame.Data[2] = 0;
			canFrame.Data[3] = 0;
			canFrame.Data[4] = 0;
			canFrame.Data[5] = 0;
			canFrame.Data[6] = 0;
			canFrame.Data[7] = 0;
			break;
		case 0x680:
			canFrame.Data[0] = 1;
			canFrame.Data[1] = 2;
			canFrame.Data[2] = 3;
			canFrame.Data[3] = 4;
			canFrame.Data[4] = (byte) 142;
			canFrame.Data[5] = 2;
			canFrame.Data[6] = utedCounterB;
			canFrame.Data[7] = 4;
			break;
		case 0x681:
			canFrame.Data[0] = 17; // 0x11
			canFrame.Data[1] = 18; // 0x12
			canFrame.Data[2] = 19; // 0x13
			canFrame.Data[3] = 20; // 0x14
			canFrame.Data[4] = (byte) 122; // 0x7A
			canFrame.Data[5] = 2;  // 0x02
			canFrame.Data[6] = utedCounterB;
			canFrame.Data[7] = 4;
			break;
		case 0x68B:
			canFrame.Data[0] = 0;
			canFrame.Data[1] = 0;
			canFrame.Data[2] = 0;
			canFrame.Data[3] = 0;
			canFrame.Data[4] = 0;
			canFrame.Data[5] = 0;
			canFrame.Data[6] = 0;
			canFrame.Data[7] = 0;
			break;
		default:
			canFrame.Data[0] = 0;
			canFrame.Data[1] = 0;
			canFrame.Data[2] = 0;
			canFrame.Data[3] = 0;
			canFrame.Data[4] = 0;
			canFrame.Data[5] = 0;
			canFrame.Data[6] = 0;
			canFrame.Data[7] = 0;
		}

		if (mSettings.getFrameIntf != null) {
			mSettings.getFrameIntf.getFrame(canFrame);
		}
	}
	
	/**
	 * Sends 38 frames per pass, 19 low IDs each followed by its 0x6xx partner, and most of them
	 * fall to the all-zero default. Counters change after the frames are sent, so new values show
	 * up on the next pass: A on cycles 0, 7, 14 and so on, B on cycles 0, 8, 16 and so on.
	 */
	private void readAURT() {
		readFrame(0x280);
		readFrame(0x680);
		readFrame(0x281);
		readFrame(0x681);
		readFrame(0x282);
		readFrame(0x682);
		readFrame(0x283);
		readFrame(0x683);
		readFrame(0x284);
		readFrame(0x684);
		readFrame(0x285);
		readFrame(0x685);
		readFrame(0x286);
		readFrame(0x686);
		readFrame(0x287);
		readFrame(0x687);
		readFrame(0x288);
		readFrame(0x688);
		readFrame(0x289);
		readFrame(0x689);
		readFrame(0x28A);
		readFrame(0x68A);
		readFrame(0x28B);
		readFrame(0x68B);
		readFrame(0x28C);
		readFrame(0x68C);
		readFrame(0x28D);
		readFrame(0x68D);
		readFrame(0x28E);
		readFrame(0x68E);
		readFrame(0x28F);
		readFrame(0x68F);
		readFrame(0x290);
		readFrame(0x690);
		readFrame(0x291);
		readFrame(0x691);
		readFrame(0x292);
		readFrame(0x692);
		if (mCycleCnt % 7 == 0) {
			utedCounterA++;
		}
		if (mCycleCnt % 8 == 0) {
			utedCounterB++;
		}
		if (mCycleCnt % 21 == 0) {
			speedMask ^= (1 << 5);
		}
	}
	
	private void readController() {
		readFrame(0x110);
		readFrame(0x510);
	}
}
