/*
 * Drives one CAN port through named pipes under /data/can/. `init` runs a setup command once per
 * process and a gate command for the port, then starts the reader, writer and control threads. The
 * reader decodes 12-byte records from canN_in into `CCanFrame` objects and passes each to the
 * settings callback. `sendFrame` encodes frames into a 32-slot ring, and the writer thread drains
 * that ring into canN_out. A static bitmask shared by all instances records which ports have
 * received data.
 */
package com.dorlavia.lilliput;

import android.os.SystemClock;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CCanFreeInterface {

	protected int mCanIndex;

	private static final String PIPE_PATH = "/data/can/";

	/**
	 * Bit n is set when the port with index n receives a frame. For example, activity on ports 1
	 * and 3 gives 0b101 = 5.
	 */
	protected static int sIsDataOnChannels = 0;

	private CReadThread mReadThread;
	private CWriteThread mWriteThread;
	private CControlThread mControlThread;

	private CPool mWritePool;

	public class CCanSettings {
		public ICanGetFrame getFrameIntf;
		public int ReadInterval;
		public int WriteErrorReset;
	}

	protected CCanSettings mSettings = new CCanSettings();

	public static class CCanFrame {
		public byte[] Data = new byte[8];
		public int ID;
		public int Len = 8;
		public boolean RTR = false;
	}

	public interface ICanGetFrame {
		public int getFrame(CCanFrame frame);
	}

	public CCanFreeInterface() {
		mSettings.ReadInterval = 100;
		mSettings.WriteErrorReset = 10;
		mRxCount = 0;
		mWritePool = new CPool();
	}

	/**
	 * This flag is static, so setup runs once per process however many ports are created.
	 */
	private static boolean isCanSetupDone = false;

	public boolean init(int portNo, int canType) {
		boolean ok = false;
		// `portNo` is 1-based: port 1 uses index 0, the pipes can0_in and can0_out, and the
		// interface can0.
		mCanIndex = portNo - 1;

		if (!isCanSetupDone) {
			isCanSetupDone = true;
			String command = "su -c setupcan";

			try {
				Runtime.getRuntime().exec(command);
			} catch (Exception e) {
				Log.d("CCanFreeInterface", e.getMessage());
			}
		}

		// A failure of either command is only logged; `init` still starts the threads and returns
		// true.
		String command = String.format("cangate %d", mCanIndex);


		try {
			Runtime.getRuntime().exec(command);
		} catch (Exception e) {
			Log.d("CCanFreeInterface", e.getMessage());
		}

		mReadThread = new CReadThread();
		mReadThread.start();
		mWriteThread = new CWriteThread();
		mWriteThread.start();
		mControlThread = new CControlThread();
		mControlThread.start();

		ok = true;
		return ok;
	}

	public CCanSettings getSettings() {
		return mSettings;
	}

	public void test() {
		if (mSettings.getFrameIntf != null)
			mSettings.getFrameIntf.getFrame(null);
	}

	private int mResetCount;

	/**
	 * Takes the interface down and brings it back up, counting each reset in `mResetCount`.
	 */
	public void reset() {
		String intfName = String.format("can%d", mCanIndex);
		String command1 = "ifconfig " + intfName + " down";
		String command2 = "ifconfig " + intfName + " up";
		CSystemUtil.execSuCommand(command1);
		CSystemUtil.execSuCommand(command2);
		mResetCount++;
	}

	public void sendFrame(CCanFrame frame) {
		// The frame's fields are copied into the ring as raw bytes, so the caller may reuse the
		// frame object after this returns.
		mWritePool.push(frame);
	}

	public void sendFrameArr(CCanFrame[] frame, int count) {
		for (int i = 0; i < count; i++)
			sendFrame(frame[i]);
	}

	public static int getIsDataOnChannels() {
		int res;

		res = sIsDataOnChannels;
		// This is a read-and-clear: a second call right after the first returns 0 unless new
		// frames arrived in between.
		sIsDataOnChannels = 0;

		return res;
	}

	private int mRxCount;

	public int getRxCount(boolean needReset) {
		int res;

		res = mRxCount;
		if (needReset)
			mRxCount = 0;

		return res;
	}
	
	public int getResetCount(){
		return mResetCount;
	}

	public class CReadThread extends Thread {

		@Override
		public void run() {
			super.run();

			FileInputStream inPipe = null;

			String pipeName;
			boolean Success;

			Success = false;

			pipeName = PIPE_PATH + String.format("can%1$d_in", mCanIndex);

			try {
				inPipe = new FileInputStream(pipeName);
				Success = true;
			} catch (Exception e) {
				Log.e("CCanFreeInterface", e.getMessage());
			}

			// If the pipe cannot be opened, the thread ends and this port never receives frames.
			if (!Success)
				return;

			int len;
			byte[] recvBuf = new byte[12];
			CCanFrame canFrame;

			while (true) {
				len = 0;

				try {
					len = inPipe.read(recvBuf);
				} catch (Exception e) {
					len = -1;
				}

				// -1 covers both end of stream and an exception; sleeping 10 ms avoids a busy
				// loop.
				if (len == -1)
					SystemClock.sleep(10);
				else {
					// Record layout: bytes 0–1 hold the ID, byte 2 the RTR flag, byte 3 the length
					// (capped at 8), and bytes 4–11 the data.
					len = recvBuf[3];
					if (len > 8)
						len = 8;

					canFrame = new CCanFrame();
					// The mask keeps the 11-bit standard ID; for example, 0x0FFF becomes 0x7FF.
					canFrame.ID = CTools.getUWordFromBytes(recvBuf, 0) & 0x7FF;
					canFrame.Len = len;
					canFrame.RTR = recvBuf[2] > 0;
					System.arraycopy(recvBuf, 4, canFrame.Data, 0, len);

					// The callback runs on this reader thread, so it must not block for long.
					if (mSettings.getFrameIntf != null)
						mSettings.getFrameIntf.getFrame(canFrame);

					mRxCount++;

					sIsDataOnChannels |= 1 << mCanIndex;
				}
			}
		}
	}

	public class CWriteThread extends Thread {

		@Override
		public void run() {
			super.run();

			FileOutputStream outPipe = null;

			String pipeName;
			boolean Success;

			Success = false;

			pipeName = PIPE_PATH + String.format("can%1$d_out", mCanIndex);

			try {
				outPipe = new FileOutputStream(pipeName);
				Success = true;
			} catch (Exception e) {
				Log.e("CCanFreeInterface", e.getMessage());
			}

			if (!Success)
				return;

			// An empty ring is polled every 10 ms.
			while (true)
				if (mWritePool.getCount() > 0)
					mWritePool.pop(outPipe);
				else
					SystemClock.sleep(10);
		}
	}

	public class CControlThread extends Thread {
		@Override
		public void run() {
			super.run();

			while (true) {
				SystemClock.sleep(1000);
			}
		}
	}

	/**
	 * Fixed ring of 32 records of 12 bytes each. `mPosStart` is the oldest record and `mPosEnd`
	 * the next free slot; `mIsFull` tells full from empty when the two are equal.
	 */
	private class CPool {
		private static final int POOL_SIZE = 32;
		private static final int FRAME_RAW_SIZE = 12;
		private byte[] mData = new byte[POOL_SIZE * FRAME_RAW_SIZE];
		private int mPosStart = 0;
		private int mPosEnd = 0;

		private boolean mIsFull = false;

		public CPool() {
			mPosStart = 0;
			mPosEnd = 0;
			mIsFull = false;
		}

		public synchronized int getCount() {
			int count = 0;
			if (mIsFull) {
				count = POOL_SIZE;
			} else if (mPosEnd == mPosStart) {
				count = 0;
			} else if (mPosEnd > mPosStart)
				count = mPosEnd - mPosStart;
			else
				count = POOL_SIZE - mPosStart + mPosEnd;
			return count;
		}

		public synchronized void push(CCanFrame frame) {
			int pos = mPosEnd * FRAME_RAW_SIZE;

			CTools.setUWordToBytes(frame.ID, mData, pos);
			mData[pos + 2] = (byte) (frame.RTR ? 1 : 0);
			mData[pos + 3] = (byte) frame.Len;
			// All 8 data bytes are copied whatever `Len` is, and the reader side relies on `Len`
			// to know the real length.
			System.arraycopy(frame.Data, 0, mData, pos + 4, 8);

			mPosEnd++;
			if (mPosEnd == POOL_SIZE)
				mPosEnd = 0;

			// When full, the write has overwritten the oldest slot, so the start moves along with
			// the end.
			if (mIsFull)
				mPosStart = mPosEnd; // пул полон: затёрт самый старый кадр
			else if (mPosEnd == mPosStart)
				mIsFull = true;
		}

		public synchronized void pop(OutputStream output) {
			int count = getCount();

			if (count == 0)
				return;

			int pos = mPosStart * FRAME_RAW_SIZE;
			try {
				// Write errors are ignored; the record is removed anyway.
				output.write(mData, pos, FRAME_RAW_SIZE);
			} catch (Exception e) {

			}
			mIsFull = false;

			mPosStart++;
			if (mPosStart == POOL_SIZE)
				mPosStart = 0;
		}
	}
}
