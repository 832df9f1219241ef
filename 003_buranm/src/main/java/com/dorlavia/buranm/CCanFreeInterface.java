/*
 * Bridges a CAN port to the app through two named pipes under /data/can/: a read thread turns
 * 12-byte records from canN_in into CCanFrame objects and hands each to the ICanGetFrame callback
 * in the settings, while sendFrame queues frames in a circular pool that a write thread drains
 * into canN_out. init must run first, because it derives the port index that names the pipes and
 * then starts the threads. The receive count, the reset count and a static bitmask of channels
 * that saw data are kept as shared counters that callers poll.
 */
package com.dorlavia.buranm;

import android.os.SystemClock;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CCanFreeInterface {
	private static final String PIPE_PATH = "/data/can/";
	private static boolean isCanSetupDone = false;
	
	public static class CCanFrame {
		public int ID;
		public byte[] Data = new byte[8];
		public int Len = 8;
		public boolean RTR = false;
	} // CCanFrame
	
	public class CCanSettings {
		public int ReadInterval;
		public int WriteErrorReset;
		public ICanGetFrame getFrameIntf;
	} // CCanSettings
	
	protected CCanSettings mSettings = new CCanSettings();
	private CReadThread mReadThread;
	private CWriteThread mWriteThread;
	private CControlThread mControlThread;
	protected int mCanIndex;
	private int mRxCount;
	private CPool mWritePool;
	private int mResetCount;
	/**
	 * Bitmask with bit N set when channel index N has received a frame, shared by all instances;
	 * port 1 sets bit 0.
	 */
	protected static int sIsDataOnChannels = 0;

	// circular frame pool
	private class CPool {
		private static final int POOL_SIZE = 32;
		private static final int FRAME_RAW_SIZE = 12;
		private int mPosStart;
		private int mPosEnd;
		private boolean mIsFull;
		private byte[] mData;
		
		public CPool() {
			mData = new byte[POOL_SIZE * FRAME_RAW_SIZE];
			mPosStart = 0;
			mPosEnd = 0;
			mIsFull = false;
		}
		
		/**
		 * Distinguishes full from empty when start equals end by using mIsFull; with start 30 and
		 * end 2 the wrapped count is 32 - 30 + 2 = 4.
		 */
		public synchronized int getCount() {
			return mIsFull ? POOL_SIZE : 
				   (mPosEnd == mPosStart) ? 0 :
				   (mPosEnd > mPosStart) ? (mPosEnd - mPosStart) : (POOL_SIZE - mPosStart + mPosEnd);
		}
		
		/**
		 * When the ring is full the new frame overwrites the oldest one, so the producer never
		 * blocks.
		 */
		public synchronized void push(CCanFrame frame) {
			int pos = mPosEnd * FRAME_RAW_SIZE;
			CTools.setUWordToBytes(frame.ID, mData, pos);
			mData[pos+2] = (byte) ((frame.RTR) ? 1 : 0);
			mData[pos+3] = (byte) frame.Len;
			System.arraycopy(frame.Data, 0, mData, pos+4, 8);
			
			mPosEnd++;
			if (mPosEnd == POOL_SIZE) {
				mPosEnd = 0;
			}
			
			// Once full, start follows end, which discards the oldest record.
			if (mIsFull) {
				mPosStart = mPosEnd;
			} else if (mPosEnd == mPosStart) {
				mIsFull = true;
			}
		}
		
		/**
		 * Sends the oldest record as one 12-byte write; an exception from the write is ignored and
		 * the record is removed anyway.
		 */
		public synchronized void pop(OutputStream out) {
			if (getCount() == 0) {
				return;
			}
			
			int pos = mPosStart * FRAME_RAW_SIZE;
			try {
				out.write(mData, pos, FRAME_RAW_SIZE);
			} catch (Exception e) {
			}
			
			mIsFull = false;
			mPosStart++;
			if (mPosStart == POOL_SIZE) {
				mPosStart = 0;
			}
		}
	} // CPool
	
	/**
	 * read frames from cangate and put them to frame gate.
	 */
	public class CReadThread extends Thread {
		@Override
		public void run() {
			super.run();
			boolean readSuccess;
			String pipeName;
			
			FileInputStream in = null;
			readSuccess = false;
			pipeName = PIPE_PATH + String.format("can%1$d_in", mCanIndex);
			try {
				in = new FileInputStream(pipeName);
				readSuccess = true;
			} catch (Exception e) {
				Log.e("CCanFreeInterface", e.getMessage());
			}
			
			// If the input pipe can't be opened the thread ends and no frames are ever received.
			if (!readSuccess) {
				return;
			}
			
			final int FRAME_SIZE = 12;
			byte[] recvBuf = new byte[FRAME_SIZE];
			while (true) {
				int readLen = 0;
				
				try {
					readLen = in.read(recvBuf);
				} catch (Exception e) {
					readLen = -1;
				}
				// At end of stream or on a read error the loop waits 10 ms and retries.
				if (readLen == -1) {
					SystemClock.sleep(10);
					continue;
				}
				
				int DLC = recvBuf[3];
				// Clamping keeps the copy inside the 8-byte Data array; a length byte of 12
				// becomes 8.
				if (DLC > 8) {
					DLC = 8;
				}
				CCanFrame canFrame = new CCanFrame();
				// Keeps only the low 11 bits, the standard CAN identifier range.
				canFrame.ID = CTools.getUWordFromBytes(recvBuf, 0) & 0x7FF;
				canFrame.Len = DLC;
				canFrame.RTR = (recvBuf[2] > 0) ? true : false;
				System.arraycopy(recvBuf, 4, canFrame.Data, 0, DLC);;
				
				if (mSettings.getFrameIntf != null) {
					mSettings.getFrameIntf.getFrame(canFrame);
				}
				
				mRxCount++;
				sIsDataOnChannels |= (1 << mCanIndex);
			}
		}
	} // CReadThread
	
	/**
	 * write frames from frame gate into cangate.
	 */
	public class CWriteThread extends Thread {
		@Override
		public void run() {
			super.run();
			boolean Success;
			String pipeName;
			
			FileOutputStream out = null;
			Success = false;
			pipeName = PIPE_PATH + String.format("can%1$d_out", mCanIndex);
			try {
				out = new FileOutputStream(pipeName);
				Success = true;
			} catch (Exception e) {
				Log.e("CCanFreeInterface", e.getMessage());
			}
			
			if (!Success) {
				return;
			}
			
			// Polls the pool and sleeps 10 ms only when it is empty, so queued frames are written
			// back to back.
			while (true) {
				if (mWritePool.getCount() > 0) {
					mWritePool.pop(out);
				} else {
					SystemClock.sleep(10);
				}
			}
		}
	} // CWriteThread
	
	/**
	 * Idle loop that only sleeps.
	 */
	public class CControlThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (true) {
				
				SystemClock.sleep(1000);
			}
		}
	} // CControlThread
	
	public interface ICanGetFrame {
		int getFrame(CCanFrame frAddress);
	} // ICanGetFrame
	
	public CCanFreeInterface() {
		mSettings.ReadInterval = 100;
		mSettings.WriteErrorReset = 10;
		mRxCount = 0;
		mWritePool = new CPool();
	}
	
	/**
	 * portNo is 1-based, so port 1 uses pipes can0_in and can0_out; the one-time setup command is
	 * guarded by a static flag and runs once per process.
	 */
	public boolean init(int portNo, int canType) {
		mCanIndex = portNo-1;
		
		if (!CCanFreeInterface.isCanSetupDone) {
			CCanFreeInterface.isCanSetupDone = true;
			String command = "su -c setupcan";
			try {
				Runtime.getRuntime().exec(command);
			} catch (Exception e) {
				Log.d("CCanFreeInterface", e.getMessage());
			}
		}
		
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
		return true;
	}
	
	public CCanSettings getSettings() {
		return mSettings;
	} // getSettings
	
	/**
	 * Passes a null frame, so a registered callback has to handle a null argument.
	 */
	public void test() {
		if (mSettings.getFrameIntf != null) {
			mSettings.getFrameIntf.getFrame(null);
		}
	}
	
	/**
	 * Restarts the can interface by taking it down and up again with root commands, and counts
	 * each restart.
	 */
	public void reset() {
		String intfName = String.format("can%d", mCanIndex);
		CSystemUtil.execSuCommand("ifconfig " + intfName + " down");
		CSystemUtil.execSuCommand("ifconfig " + intfName + " up");
		mResetCount++;
	}
	
	public void sendFrame(CCanFrame frame) {
		mWritePool.push(frame);
	} // sendFrame
	
	public void sendFrameArr(CCanFrame[] frame, int count) {
		for (int i = 0; i < count; i++) {
			sendFrame(frame[i]);
		}
	} // sendFrameArr
	
	/**
	 * Returns the channel bitmask and clears it, so each call reports only the activity since the
	 * previous call.
	 */
	public static int getIsDataOnChannels() {
		int res = sIsDataOnChannels;
		sIsDataOnChannels = 0;
		return res;
	}
	
	/**
	 * With reset true the counter restarts from zero after its value is returned.
	 */
	public int getRxCount(boolean reset) {
		int res = mRxCount;
		if (reset) {
			mRxCount = 0;
		}
		return res;
	}
	
	public int getResetCount() {
		return mResetCount;
	}
} // CCanFreeInterface
