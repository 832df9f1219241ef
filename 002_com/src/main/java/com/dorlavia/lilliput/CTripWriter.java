/*
 * Records a trip into a binary .blk file. Callers feed time, speed, pressure, discrete signals and
 * distance through updateData on one shared instance. Changed values go as tagged records into a
 * 256-byte pool guarded by mLocker. A background thread opens a file named from the current date
 * and time, writes a 256-byte header of sixteen 16-byte records, then every 100 ms may move the
 * pool contents to the file. Train-parameter changes are written in place into free header slots,
 * and stop() makes the thread flush, append a 0xFF trailer and close.
 */
package com.dorlavia.lilliput;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Calendar;

public class CTripWriter
{
	/**
	 * Owns the output stream and file name; the caller thread only sets the finish and change
	 * flags, which run() polls on each 100 ms cycle.
	 */
	private class CWriteThread extends Thread
	{
		private String mFileName;

		private boolean mIsOpened;

		private boolean mIsNeedFinish = false;
		private boolean mIsNeedChangeTrainParams = false;

		protected FileOutputStream mOutFile;

		@Override
		public void run()
		{
			openFile();

			int lastWriteCycle = 0;
			while(!mIsNeedFinish)
			{
				// Flushes once the pool holds at least 128 bytes; otherwise it waits up to ten
				// cycles, so queued data reaches the file within about 1.1 s even when little is
				// recorded.
				if(mPool.getCount() < CPool.POOL_SIZE/2 && lastWriteCycle < 10)
					lastWriteCycle++;
				else
				{
					mPool.pop(mOutFile);
					lastWriteCycle = 0;
				}

				if(mIsNeedChangeTrainParams)
					writeTrainParamsChanging();

				SystemClock.sleep(100);
			}

			// Last flush after the finish request, so bytes queued since the previous cycle land
			// before the 0xFF trailer written by closeFile.
			mPool.pop(mOutFile);
			closeFile();
		}

		/**
		 * Header record 0 holds the format version and technological parameters at fixed offsets
		 * in CDexHexTools encoding. Byte 6 packs the cabin number into the high nibble and the
		 * ALSN type into the low nibble, so cabin 2 and type 3 give 0x23; bytes 10-15 stay zero.
		 */
		private void writeTechParams()
		{
			CTechnologicParams techParams = CTechnologicParams.get();

			byte[] b = new byte[HEADER_RECORD_SIZE];

			b[0] = CDexHexTools.byteToDexHex(FORMAT_VERSION);

			CDexHexTools.intToDexHexBytes(techParams.getSkorostemerNumber(), b, 1, 2);
			CDexHexTools.intToDexHexBytes(techParams.getTrainNumber(), b, 3, 3);

			b[6] = (byte)(   ((techParams.getCabinNumber() & 0x0F) << 4)
						   | (techParams.getALSNType() & 0x0F));

			b[7] = CDexHexTools.byteToDexHex((byte)techParams.getTrainType());
			b[8] = CDexHexTools.byteToDexHex((byte)techParams.getSpeedLimitRedYel());
			b[9] = CDexHexTools.byteToDexHex((byte)techParams.getSpeedLimitYel());

			// byte reserv 10-11
			// byte reserv 12-13

			b[14] = 0;
			b[15] = 0;

			writeFile(b, 0, HEADER_RECORD_SIZE);
		}

		/**
		 * Header record 1: train number at bytes 0-2, weight 3-4, axles 5-6, route 7-8, driver
		 * 9-11, then day, month (+1 because Calendar months start at 0), two-digit year and record
		 * index 1.
		 */
		private void writeTrainParams(Calendar curDate)
		{
			CTrainParams trainParams = CTrainParams.get();

			byte[] b = new byte[HEADER_RECORD_SIZE];
			Arrays.fill(b, (byte)0);

			CDexHexTools.intToDexHexBytes(trainParams.getTrainNumber(), b, 0, 3);
			CDexHexTools.intToDexHexBytes(trainParams.getTrainWeight(), b, 3, 2);
			CDexHexTools.intToDexHexBytes(trainParams.getAxleNumber(), b, 5, 2);
			CDexHexTools.intToDexHexBytes(trainParams.getRouteNumber(), b, 7, 2);
			CDexHexTools.intToDexHexBytes(trainParams.getDriverNumber(), b, 9, 3);

			b[12] = CDexHexTools.byteToDexHex((byte)curDate.get(Calendar.DAY_OF_MONTH));
			b[13] = CDexHexTools.byteToDexHex((byte)(curDate.get(Calendar.MONTH) + 1));
			b[14] = CDexHexTools.byteToDexHex((byte)(curDate.get(Calendar.YEAR)%100));

			b[15] = (byte)1; // порядковый номер записи

			writeFile(b, 0, HEADER_RECORD_SIZE);
		}

		/**
		 * Same layout as record 1, but bytes 12-14 hold the time with bit 7 of the seconds byte as
		 * the change flag. The record overwrites slot mChangeTrainParamsCnt + 2, so the first
		 * change replaces placeholder record 2 at byte offset 32.
		 */
		private void writeTrainParamsChanging()
		{
			CTrainParams trainParams = CTrainParams.get();

			byte[] b = new byte[HEADER_RECORD_SIZE];
			Arrays.fill(b, (byte)0);

			int lineNumber = mChangeTrainParamsCnt + 2;
			Calendar curDate = Calendar.getInstance();

			// A train number of zero or less leaves bytes 0-2 zero.
			if(trainParams.getTrainNumber() > 0)
				CDexHexTools.intToDexHexBytes(trainParams.getTrainNumber(), b, 0, 3);

			CDexHexTools.intToDexHexBytes(trainParams.getTrainWeight(), b, 3, 2);
			CDexHexTools.intToDexHexBytes(trainParams.getAxleNumber(), b, 5, 2);
			CDexHexTools.intToDexHexBytes(trainParams.getRouteNumber(), b, 7, 2);
			CDexHexTools.intToDexHexBytes(trainParams.getDriverNumber(), b, 9, 3);

			b[12] = CDexHexTools.byteToDexHex((byte)curDate.get(Calendar.HOUR_OF_DAY));
			b[13] = CDexHexTools.byteToDexHex((byte)curDate.get(Calendar.MINUTE));
			b[14] = (byte)(CDexHexTools.byteToDexHex((byte)curDate.get(Calendar.SECOND)) | 0x80); // признак смены параметров поезда

			b[15] = (byte)lineNumber; // порядковый номер записи

			try
			{
				// The append stream is closed around the random-access write and reopened in
				// append mode, so later pool data still goes to the end of the file. The count
				// advances only after a successful write, and the request flag is cleared either
				// way.
				mOutFile.close();

				RandomAccessFile fil = new RandomAccessFile(mFileName, "rw");
				fil.seek(lineNumber * HEADER_RECORD_SIZE);

				fil.write(b, 0, HEADER_RECORD_SIZE);

				fil.close();

				mChangeTrainParamsCnt++;

				mOutFile = new FileOutputStream(mFileName, true);
			}
			catch(Exception e)
			{
				Log.d("DorlaviaLilliput", "RandomAccessFile failed: " + e.getMessage());
			}

			mIsNeedChangeTrainParams = false;
		}

		/**
		 * Placeholder header record: all 0xFF with its index in byte 15, later overwritten by a
		 * change record.
		 */
		private void writeEmptyHeaderRecord(int recNum)
		{
			byte[] b = new byte[HEADER_RECORD_SIZE];
			Arrays.fill(b, (byte)0xFF);

			b[15] = (byte)recNum;

			writeFile(b, 0, HEADER_RECORD_SIZE);
		}

		/**
		 * One Calendar reading names the year-month folder and the file, and dates header record
		 * 1, so all three agree. Records 0, 1 and placeholders 2-15 make 256 header bytes, so trip
		 * data starts at offset 256. If opening fails the exception is swallowed and writeFile
		 * drops all later writes.
		 */
		private void openFile()
		{
			if(mIsOpened)
				closeFile();

			Calendar calendar = Calendar.getInstance();
			int dy = calendar.get(Calendar.YEAR);
			int dm = calendar.get(Calendar.MONTH) + 1;
			int dd = calendar.get(Calendar.DAY_OF_MONTH);
			int th = calendar.get(Calendar.HOUR_OF_DAY);
			int tm = calendar.get(Calendar.MINUTE);
			int ts = calendar.get(Calendar.SECOND);

			String dirName = String.format("%1$s%2$04d-%3$02d/", mTripsFolderPath, dy, dm);

			File dir = new File(dirName);
			// mkdir creates only the month folder; the trips folder above it comes from the
			// constructor's mkdirs.
			dir.mkdir();

			mFileName = String.format("%1$s%2$02d%3$02d%4$02d-%5$02d%6$02d%7$02d.blk", dirName, dy, dm, dd, th, tm, ts);

			try
			{
				mOutFile = new FileOutputStream(mFileName);
				mIsOpened = true;

				// Сначала пишем информацию об участке - это обязательно первая запись
				writeTechParams();

				// Затем вторая запись - параметры поезда
				writeTrainParams(calendar);

				// Остальные записи - пустые
				for(int i = 2; i < 16; i++)
					writeEmptyHeaderRecord(i);
			}
			catch(Exception e){}
		}

		/**
		 * Appends 256 bytes of 0xFF after the trip data, then closes the stream and clears it.
		 */
		private void closeFile()
		{
			byte[] bufEmpty = new byte[256];
			Arrays.fill(bufEmpty, (byte)0xFF);

			writeFile(bufEmpty, 0, 256);

			try
			{
				mOutFile.close();
			}
			catch(Exception e){}

			mIsOpened = false;
			mOutFile = null;
		}

		/**
		 * Writes are skipped while no stream is open, and I/O errors are swallowed.
		 */
		private void writeFile(byte[] data, int start_pos, int len)
		{
			if(mOutFile != null)
			{
				try
				{
					mOutFile.write(data, start_pos, len);
				}
				catch(Exception e){}
			}
		}

		public void goToFinish()
		{
			mIsNeedFinish = true;
		}

		public void changeTrainParams()
		{
			mIsNeedChangeTrainParams = true;
		}

		public String getFileName()
		{
			return mFileName;
		}
	}

	/**
	 * Filled by the caller thread through the push methods and drained by the writer thread
	 * through pop. Each push builds its record in the shared mWorkData outside the lock, and only
	 * pushBytes copies it into mData under mLocker.
	 */
	private class CPool
	{
		private static final int POOL_SIZE = 256;

		private byte[] mData;
		private byte[] mWorkData;

		private int mCurPos;
		private boolean mIsFull;

		public CPool()
		{
			mData = new byte[POOL_SIZE];
			mWorkData = new byte[16];

			mCurPos = 0;
			mIsFull = false;
		}

		private void pushBytes(byte[] b, int cnt)
		{
			synchronized(mLocker)
			{
				// A record that does not fit is dropped whole rather than split: a 3-byte record
				// at position 254 is discarded.
				if(mCurPos + cnt <= POOL_SIZE)
				{
					System.arraycopy(b, 0, mData, mCurPos, cnt);
					mCurPos += cnt;
				}
				else
				{
					mIsFull = true;
				}
			}
		}

		/**
		 * Writes every queued byte, then empties the pool even if the write threw, so data is lost
		 * on a failing stream.
		 */
		public void pop(OutputStream out)
		{
			if(getCount() == 0) return;

			synchronized(mLocker)
			{
				try
				{
					out.write(mData, 0, mCurPos);
				}
				catch(Exception e){}

				mIsFull = false;
				mCurPos = 0;
			}
		}

		public void clear()
		{
			synchronized(mLocker)
			{
				mIsFull = false;
				mCurPos = 0;
			}
		}

		// формат данных пула: тэг TAG_FULL_TIME, затем часы и минуты в формате дескс
		public void pushFullTime(byte h, byte m, byte s)
		{
			// The seconds argument is not stored; the short-time record that checkSeconds pushes
			// next carries it.
			mWorkData[0] = TAG_FULL_TIME;
			mWorkData[1] = CDexHexTools.byteToDexHex(h);
			mWorkData[2] = CDexHexTools.byteToDexHex(m);

			pushBytes(mWorkData, 3);
		}

		// формат данных пула: старший бит = 1, остальные - секунды в формате дескс
		public void pushShortTime(byte s)
		{
			// Bit 7 marks a short-time byte; every other tag has bit 7 clear.
			mWorkData[0] = (byte)(CDexHexTools.byteToDexHex(s) | TAG_SHORT_TIME);
			pushBytes(mWorkData, 1);
		}

		// байты 1,2 - скорость в дескс формате
		public void pushSpeed(int speed)
		{
			mWorkData[0] = TAG_SPEED;
			CDexHexTools.intToDexHexBytes(speed, mWorkData, 1, 2);
			pushBytes(mWorkData, 3);
		}

		public void pushPressure(int pressure)
		{
			mWorkData[0] = TAG_PRESSURE;
			CDexHexTools.intToDexHexBytes(pressure, mWorkData, 1, 2);
			pushBytes(mWorkData, 3);
		}

		// биты 0-15 - значения диск. сигналов в двоичном формате
		public void pushDiscrSignals(int signals)
		{
			mWorkData[0] = TAG_SYGNALS;
			// Raw binary, low byte first; bits above 15 are dropped.
			mWorkData[1] = (byte)((signals)    & 0xFF);
			mWorkData[2] = (byte)((signals>>8) & 0xFF);
			pushBytes(mWorkData, 3);
		}

		public void pushAddDistance()
		{
			// Payload-free tag byte, one per unit of distance gained.
			mWorkData[0] = TAG_ROUTE;
			pushBytes(mWorkData, 1);
		}

		public int getCount()
		{
			return mCurPos;
		}
	}

	private static final byte FORMAT_VERSION = 4;

	/**
	 * Each record type uses a single distinct bit.
	 */
	private static final byte TAG_FULL_TIME  = (byte)0b00000001;
	private static final byte TAG_ROUTE      = (byte)0b00000100;
	private static final byte TAG_ERROR      = (byte)0b00000010;
	private static final byte TAG_PRESSURE   = (byte)0b00001000;
	private static final byte TAG_SYGNALS    = (byte)0b00010000;
	private static final byte TAG_SPEED      = (byte)0b00100000;
	private static final byte TAG_SHORT_TIME = (byte)0b10000000;

	/**
	 * Last values written; the 0xFF and -1 starting values make the first real sample differ, so
	 * it gets recorded.
	 */
	private byte mTimeSec = (byte)0xFF;
	private byte mTimeMin = (byte)0xFF;
	private byte mTimeHour = (byte)0xFF;
	private int mSpeed = -1;
	private int mPressure = -1;
	private int mDistance = 0;
	private int mDiskrSignals = -1;

	/**
	 * Set on each new second; the short-time record is pushed lazily before the first value record
	 * of that second, so a second with no changes adds nothing.
	 */
	private boolean mNeedWriteSecond = false;

	/**
	 * Allow each value at most one record per second; setTime clears them.
	 */
	private boolean mSpeedIsSet = false;
	private boolean mPressureIsSet = false;
	private boolean mSignalsIsSet = false;

	/**
	 * Number of change records written. It also picks the next header slot, and the writer thread
	 * advances it.
	 */
	private int mChangeTrainParamsCnt = 0;

	private static final int HEADER_RECORD_SIZE = 16;
	/**
	 * Fourteen change records fit header slots 2-15.
	 */
	private static final int MAX_TRAIN_PARAM_CHANGING_SHOT = 14;

	private String mLastErrorStr = "";

	private CWriteThread mWriteThread;

	protected CPool mPool;
	private CVectorValues mVectorValues;

	private String mTripsFolderPath;

	private Object mLocker = new Object();

	protected boolean mIsActive;

	private static CTripWriter sTripWriter = null;

	private CTripWriter()
	{
		mTripsFolderPath = "sdcard/sdshell/" + CGeneral.ProjectName + "/trips/";

		File dir = new File(mTripsFolderPath);
		dir.mkdirs();

		mPool = new CPool();
		mVectorValues = CVectorValues.getInstance();
	}

	/**
	 * Creates the single shared instance on first call.
	 */
	public static CTripWriter getInstance()
	{
		if(sTripWriter == null)
			sTripWriter = new CTripWriter();

		return sTripWriter;
	}

	private void setLastErroStr(String s)
	{
		mLastErrorStr = s;
	}

	/**
	 * A running recording is stopped first, and its thread finishes its own file. mIsActive is set
	 * last, so setters ignore samples until the state is reset.
	 */
	public void start()
	{
		if(mIsActive)
			stop();

		mPool.clear();

		mTimeSec = (byte)0xFF;
		mTimeMin = (byte)0xFF;

		mDistance = 0;

		mWriteThread = new CWriteThread();
		mWriteThread.start();

		mSpeed = -1;
		mPressure = -1;
		mDiskrSignals = -1;

		mChangeTrainParamsCnt = 0;

		mIsActive = true;
	}

	/**
	 * Only signals the thread and returns without waiting for the file to close.
	 */
	public void stop()
	{
		if(mIsActive)
		{
			mIsActive = false;
			mWriteThread.goToFinish();
		}
	}

	/**
	 * Needs start() first. Returns false after 14 changes and stores the reason in mLastErrorStr.
	 */
	public boolean changeTrainParams()
	{
		boolean ret = false;

		if(mChangeTrainParamsCnt < MAX_TRAIN_PARAM_CHANGING_SHOT)
		{
			mWriteThread.changeTrainParams();
			ret = true;
		}
		else
			setLastErroStr("Limit of changing is out");

		return ret;
	}

	private void checkSeconds()
	{
		if(mNeedWriteSecond)
		{
			mPool.pushShortTime(mTimeSec);
			mNeedWriteSecond = false;
		}
	}

	public void setSpeed(int speed)
	{
		if(mIsActive && mSpeed != speed && !mSpeedIsSet)
		{
			mSpeed = speed;
			checkSeconds();
			mPool.pushSpeed(mSpeed);
			mSpeedIsSet = true;
		}
	}

	public void setPressure(int pressure)
	{
		if(mIsActive && mPressure != pressure && !mPressureIsSet)
		{
			mPressure = pressure;
			checkSeconds();
			mPool.pushPressure(mPressure);
			mPressureIsSet = true;
		}
	}

	public void setDiscrSignals(int signals)
	{
		if(mIsActive && mDiskrSignals != signals && !mSignalsIsSet)
		{
			mDiskrSignals = signals;
			checkSeconds();
			mPool.pushDiscrSignals(mDiskrSignals);
			mSignalsIsSet = true;
		}
	}

	/**
	 * Only increases are recorded: going from 10 to 13 pushes three route bytes, while a decrease
	 * just updates the stored value.
	 */
	public void setDistance(int distance)
	{
		if(mDistance != distance)
		{
			int diffCnt = distance - mDistance;
			mDistance = distance;
			if(diffCnt > 0)
			{
				checkSeconds();
				while(diffCnt-- > 0)
						mPool.pushAddDistance();
			}
		}
	}

	/**
	 * A new hour or minute pushes a full-time record, a repeated second returns early, and any new
	 * second re-arms the value flags.
	 */
	public void setTime(byte h, byte m, byte s)
	{
		boolean isMinChanged = false;

		if(mTimeHour != h || mTimeMin != m)
			isMinChanged = true;
		else if(mTimeSec == s)
			return;

		mTimeHour = h;
		mTimeMin = m;
		mTimeSec = s;

		if(isMinChanged)
			mPool.pushFullTime(mTimeHour, mTimeMin, mTimeSec);

		mNeedWriteSecond = true;

		mSpeedIsSet = false;
		mPressureIsSet = false;
		mSignalsIsSet = false;
	}

	/**
	 * Time must be set first, so a new second clears the per-second flags before the values are
	 * compared.
	 */
	public void updateData(byte hour, byte min, byte sec)
	{
		setTime(hour, min, sec);

		if(mVectorValues.isSpeedSet())
			setSpeed(mVectorValues.getSpeed());

		if(mVectorValues.isPressureSet())
			setPressure(mVectorValues.getPressure());

		setDiscrSignals(mVectorValues.getDiscrSignal());

		setDistance(mVectorValues.getDistance());
	}

	/**
	 * Valid only after start() has created the writer thread.
	 */
	public String getFileName()
	{
		return mWriteThread.getFileName();
	}
}
