/*
 * Records a trip as a binary file. Callers feed time, speed, pressure, discrete signals and
 * distance, which are encoded as tagged records into an in-memory pool, and a background thread
 * drains that pool into the open file. Each file starts with a 256-byte header of sixteen 16-byte
 * records: technical parameters, train parameters, then fourteen placeholder slots that
 * train-parameter changes later overwrite in place. The file ends with 256 bytes of 0xFF. start()
 * must run before data is accepted, while stop() only asks the thread to finish, and the thread
 * then flushes the rest and closes the file itself.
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

/**
 * Пишет данные о поездке
 *
 */
public class CTripWriter
{
	/**
	 * Byte buffer between the callers that encode records and the writer thread that drains it;
	 * adding bytes and draining both hold the outer mLocker.
	 */
	private class CPool
	{
		private static final int POOL_SIZE = 256;
		
		private byte[] mData = new byte[POOL_SIZE];
		/**
		 * Scratch space where each push method builds one record of up to three bytes before
		 * pushBytes copies it into mData.
		 */
		private byte[] mWorkData = new byte[16];
		private int mCurPos = 0;
		private boolean mIsFull = false;
		
		public CPool()
		{
		}
		
		/**
		 * Appends only when the whole record fits; a record that would cross POOL_SIZE is not
		 * stored and mIsFull is set instead, e.g. with mCurPos at 255 a 3-byte record is refused
		 * while a 1-byte one still fits.
		 */
		private void pushBytes(byte[] b, int cnt)
		{
			synchronized(mLocker){
				if( mCurPos + cnt <= POOL_SIZE ){
					System.arraycopy(b, 0, mData, mCurPos, cnt);
					mCurPos += cnt;
				}else{
					mIsFull = true;
				}
			}
		}
		
		/**
		 * Even if the write throws, the position is reset, so the buffered bytes are dropped
		 * rather than kept for another attempt.
		 */
		public void pop(OutputStream out)
		{
			if( getCount() == 0 ) return;
			
			synchronized(mLocker){
				try{
					out.write(mData, 0, mCurPos);
				}catch(Exception e){
				}
				mIsFull = false;
				mCurPos = 0;
			}
		}
		
		public void clear()
		{
			synchronized(mLocker){
				mIsFull = false;
				mCurPos = 0;
			}
		}
		
		/**
		 * Three-byte record of tag, hour and minute, each passed through
		 * CDexHexTools.byteToDexHex; sec is not stored here, because setTime also schedules a
		 * separate short-time record for the seconds.
		 */
		public void pushFullTime(byte hour, byte min, byte sec)
		{
			mWorkData[0] = TAG_FULL_TIME;
			mWorkData[1] = CDexHexTools.byteToDexHex(hour);
			mWorkData[2] = CDexHexTools.byteToDexHex(min);
			pushBytes(mWorkData, 3);
		}
		
		public void pushShortTime(byte sec)
		{
			// One byte carries both the short-time tag in bit 7 and the converted seconds in the
			// lower bits.
			mWorkData[0] = (byte)((TAG_SHORT_TIME) | (CDexHexTools.byteToDexHex(sec)));
			pushBytes(mWorkData, 1);
		}
		
		public void pushSpeed(int speed)
		{
			mWorkData[0] = TAG_SPEED;
			// The speed fills the two bytes after the tag, converted by
			// CDexHexTools.intToDexHexBytes.
			CDexHexTools.intToDexHexBytes(speed, mWorkData, 1, 2);
			pushBytes(mWorkData, 3);
		}
		
		public void pushPressure(int pressure)
		{
			mWorkData[0] = TAG_PRESSURE;
			CDexHexTools.intToDexHexBytes(pressure, mWorkData, 1, 2);
			pushBytes(mWorkData, 3);
		}
		
		public void pushDiscrSignals(int signals)
		{
			mWorkData[0] = TAG_SYGNALS;
			// Signals are stored unconverted, low byte first and then the next eight bits;
			// anything above bit 15 is dropped.
			mWorkData[1] = (byte)(signals & 0xFF);
			mWorkData[2] = (byte)(signals >> 8 & 0xFF);
			pushBytes(mWorkData, 3);
		}

		public void pushAddDistance()
		{
			// A distance record is just the tag byte, and each one stands for one unit of distance
			// gained (see setDistance).
			mWorkData[0] = TAG_ROUTE;
			pushBytes(mWorkData, 1);
		}
		
		public int getCount()
		{
			return mCurPos;
		}
	}
	
	// Хранит данные
	protected CPool mPool;

	// Поток, который пишет данные на диск
	private class CWriteThread extends Thread
	{
		/**
		 * Flags set from the caller's thread and polled by run() once per 100 ms loop pass.
		 */
		private boolean mIsNeedFinish = false;
		private boolean mIsNeedChangeTrainParams = false;
		private String mFileName;
		private boolean mIsOpened;
		
		protected FileOutputStream mOutFile;
		
		// Тело потока
		@Override
		public void run()
		{
			openFile();
			
			int lastWriteCycle = 0;
			
			// The pool is drained on any pass where it holds at least 128 bytes, and otherwise on
			// every eleventh pass (about a second), so small amounts of data still reach the file.
			while( !mIsNeedFinish ){
				
				if( (mPool.getCount() >= 128) || (lastWriteCycle >= 10) ){
					mPool.pop(mOutFile);
					lastWriteCycle = 0;
				}else{
					lastWriteCycle++;
				}
				
				// Header patching runs here on the writer thread between drains, so it never
				// overlaps a pop to the same stream.
				if( mIsNeedChangeTrainParams ){
					writeTrainParamsChanging();
				}
				
				SystemClock.sleep(100);
			}
			
			mPool.pop(mOutFile);
			closeFile();
		}
		
		/**
		 * Header record 0 holds the tag byte, then the speedometer number (2 bytes) and train
		 * number (3 bytes). Byte 6 carries the cabin number in its high nibble and the ALSN type
		 * in its low nibble, followed by the train type and two speed limits; bytes 10 to 15 stay
		 * zero.
		 */
		private void writeTechParams()
		{
			CTechnologicParams techParams = CTechnologicParams.getInstance();

			byte[] data = new byte[HEADER_RECORD_SIZE];

			data[0] = CDexHexTools.byteToDexHex(TAG_ROUTE);
			CDexHexTools.intToDexHexBytes(techParams.getSkorostemerNumber(), data, 1, 2);
			CDexHexTools.intToDexHexBytes(techParams.getTrainNumber(), data, 3, 3);
			data[6] = (byte)(((techParams.getCabinNumber() & 0xF) << 4) | (techParams.getALSNType() & 0xF));
			data[7] = CDexHexTools.byteToDexHex((byte)techParams.getTrainType());
			data[8] = CDexHexTools.byteToDexHex((byte)techParams.getSpeedLimitRedYel());
			data[9] = CDexHexTools.byteToDexHex((byte)techParams.getSpeedLimitYel());
			data[14] = 0;
			data[15] = 0;
			
			writeFile(data, 0, HEADER_RECORD_SIZE);
		}
		
		/**
		 * Header record 1 holds the train number, weight, axle count, route and driver numbers,
		 * then the start day, month (Calendar months start at zero, hence +1) and two-digit year;
		 * byte 15 holds its index 1.
		 */
		private void writeTrainParams(Calendar curDate)
		{
			CTrainParams trainParams = CTrainParams.get();

			byte[] data = new byte[HEADER_RECORD_SIZE];

			Arrays.fill(data, (byte)0);
			CDexHexTools.intToDexHexBytes(trainParams.getTrainNumber(), data, 0, 3);
			CDexHexTools.intToDexHexBytes(trainParams.getTrainWeight(), data, 3, 2);
			CDexHexTools.intToDexHexBytes(trainParams.getAxleNumber(), data, 5, 2);
			CDexHexTools.intToDexHexBytes(trainParams.getRouteNumber(), data, 7, 2);
			CDexHexTools.intToDexHexBytes(trainParams.getDriverNumber(), data, 9, 3);
			data[12] = CDexHexTools.byteToDexHex((byte)curDate.get(Calendar.DAY_OF_MONTH));
			data[13] = CDexHexTools.byteToDexHex((byte)(curDate.get(Calendar.MONTH) + 1));
			data[14] = CDexHexTools.byteToDexHex((byte)(curDate.get(Calendar.YEAR) % 100));
			data[15] = 1;
			
			writeFile(data, 0, HEADER_RECORD_SIZE);
		}

		private void writeTrainParamsChanging()
		{
			CTrainParams trainParams = CTrainParams.get();

			byte[] data = new byte[HEADER_RECORD_SIZE];

			Arrays.fill(data, (byte)0);

			// Slot index in the header: change 0 goes to slot 2 at file offset 32, and the cap of
			// MAX_TRAIN_PARAM_CHANGING_SHOT (14) keeps it within slots 2 to 15 laid down by
			// openFile.
			int lineNumber = 2 + mChangeTrainParamsCnt;

			Calendar curDate = Calendar.getInstance();
			if( trainParams.getTrainNumber() > 0 ){
				CDexHexTools.intToDexHexBytes(trainParams.getTrainNumber(), data, 0, 3);
			}
			CDexHexTools.intToDexHexBytes(trainParams.getTrainWeight(), data, 3, 2);
			CDexHexTools.intToDexHexBytes(trainParams.getAxleNumber(), data, 5, 2);
			CDexHexTools.intToDexHexBytes(trainParams.getRouteNumber(), data, 7, 2);
			CDexHexTools.intToDexHexBytes(trainParams.getDriverNumber(), data, 9, 3);
			data[12] = CDexHexTools.byteToDexHex((byte)curDate.get(Calendar.HOUR_OF_DAY));
			data[13] = CDexHexTools.byteToDexHex((byte)curDate.get(Calendar.MINUTE));
			// Byte 14 holds the converted seconds with bit 7 set, where record 1 holds the year.
			data[14] = (byte)(0x80 | CDexHexTools.byteToDexHex((byte)curDate.get(Calendar.SECOND)));
			data[15] = (byte)lineNumber;
			
			try{
				// The append stream is closed so the header slot can be overwritten through
				// RandomAccessFile, then the file is reopened in append mode so pool data
				// continues at the end.
				mOutFile.close();
				
				RandomAccessFile raf = new RandomAccessFile(mFileName, "rw");
				raf.seek(lineNumber * HEADER_RECORD_SIZE);
				raf.write(data, 0, HEADER_RECORD_SIZE);
				raf.close();
				
				// The counter advances only after a successful rewrite, so after a failure the
				// next request targets the same slot.
				mChangeTrainParamsCnt++;
				
				mOutFile = new FileOutputStream(mFileName, true);
			}catch(Exception e){
				Log.d("DorlaviaLilliput", "RandomAccessFile failed: " + e.getMessage());
			}
			
			// The request is cleared even when the rewrite failed, so a failed change is not
			// retried on its own.
			mIsNeedChangeTrainParams = false;
		}

		/**
		 * Placeholder slot of fifteen 0xFF bytes with the slot index in the last byte, later
		 * overwritten by writeTrainParamsChanging.
		 */
		private void writeEmptyHeaderRecord(int recNum)
		{
			byte[] data = new byte[HEADER_RECORD_SIZE];

			Arrays.fill(data, (byte)(-1));
			data[15] = (byte)recNum;
			
			writeFile(data, 0, HEADER_RECORD_SIZE);
		}
		
		private void openFile()
		{
			if( mIsOpened ){
				closeFile();
			}
			
			Calendar calendar = Calendar.getInstance();
			int dy = calendar.get(Calendar.YEAR);
			int dm = calendar.get(Calendar.MONTH) + 1;
			int dd = calendar.get(Calendar.DAY_OF_MONTH);
			int th = calendar.get(Calendar.HOUR_OF_DAY);
			int tm = calendar.get(Calendar.MINUTE);
			int ts = calendar.get(Calendar.SECOND);

			// Files are grouped in a year-month folder; mkdir creates only this last level, the
			// base folder being made by the constructor.
			String dirName = String.format("%1$s%2$04d-%3$02d/", mTripsFolderPath, dy, dm);
			File dir = new File(dirName);
			dir.mkdir();
			
			// The name encodes the start as yyyyMMdd-HHmmss, the form CTripsExporter parses back;
			// a four-digit year prints in full despite the width of 2.
			mFileName = String.format("%1$s%2$02d%3$02d%4$02d-%5$02d%6$02d%7$02d.blk", dirName, dy, dm, dd, th, tm, ts);
			try{
				mOutFile = new FileOutputStream(mFileName);
				mIsOpened = true;
				
				writeTechParams();
				writeTrainParams(calendar);
				
				// Slots 2 to 15 complete the 256-byte header, so pool data starts at offset 256.
				for(int i = 2; i < 16; i++){
					writeEmptyHeaderRecord(i);
				}
			}catch(Exception e){
				// If opening fails, mOutFile stays null, writeFile then writes nothing, and the
				// error text is kept in mLastErrorStr.
				Log.d("DorlaviaLilliput", "Trip file open failed: " + e.getMessage());
				setLastErroStr("Trip file open failed");
			}
		}

		private void closeFile()
		{
			// A trailing block of 256 bytes of 0xFF ends the file.
			byte[] bufEmpty = new byte[256];
			Arrays.fill(bufEmpty, (byte)(-1));

			writeFile(bufEmpty, 0, 256);
			
			try{
				mOutFile.close();
			}catch(Exception e){
			}
			mIsOpened = false;
			mOutFile = null;
		}

		private void writeFile(byte[] data, int start_pos, int len)
		{
			if( mOutFile != null ){
				try{
					mOutFile.write(data, start_pos, len);
				}catch(Exception e){
				}
			}
		}
		
		// Завершить работу потока
		public void goToFinish() {
			mIsNeedFinish = true;
		}
		
		public void changeTrainParams() {
			mIsNeedChangeTrainParams = true;
		}
		
		public String getFileName() {
			return mFileName;
		}
	};
	
	// Время
	private byte mTimeSec = -1;
	private byte mTimeMin = -1;
	private byte mTimeHour = -1;
	// Скорость
	private int mSpeed = -1;
	// Давление
	private int mPressure = -1;
	// Пройденное расстояние
	private int mDistance = 0;
	// Дискретные сигналы
	private int mDiskrSignals = -1;

	/**
	 * Number of train-parameter changes written into the current file; reset by start() and capped
	 * by changeTrainParams().
	 */
	private int mChangeTrainParamsCnt = 0;
	
	private Object mLocker = new Object();
	
	// Пишем данные на диск
	private CWriteThread mWriteThread;
	
	// Метки для массива данных
	private static final byte TAG_FULL_TIME		= (byte)0x01;
	private static final byte TAG_ERROR			= (byte)0x02;
	private static final byte TAG_ROUTE			= (byte)0x04;
	private static final byte TAG_PRESSURE		= (byte)0x08;
	private static final byte TAG_SYGNALS		= (byte)0x10;
	private static final byte TAG_SPEED			= (byte)0x20;
	private static final byte TAG_SHORT_TIME	= (byte)0x80;
	
	/**
	 * Matches the fourteen placeholder slots, 2 to 15, that follow the two fixed header records.
	 */
	private static final int MAX_TRAIN_PARAM_CHANGING_SHOT = 14;
	
	// Экземпляр
	private static CTripWriter sTripWriter;
	
	private static final byte FORMAT_VERSION = 4;

	// Размер записи заголовка, байт
	private static final int HEADER_RECORD_SIZE = 16; 
	
	/**
	 * Set by setTime when the second changed; the short-time record is deferred until a value
	 * record needs it, so seconds without changes cost no bytes.
	 */
	private boolean mNeedWriteSecond = false;
	/**
	 * These flags allow at most one record of each kind per second, and setTime clears them.
	 */
	private boolean mSpeedIsSet = false;
	private boolean mPressureIsSet = false;
	private boolean mSignalsIsSet = false;
	
	protected boolean mIsActive;
	
	private CVectorValues mVectorValues;
	
    private String mTripsFolderPath = "sdcard/sdshell/" + CGeneral.ProjectName + "/trips/";

    private String mLastErrorStr = "";
	
	// Конструктор
	private CTripWriter()
	{
		// mkdirs creates the whole trips path, so openFile only has to add the month folder.
		File dir = new File(mTripsFolderPath);
		dir.mkdirs();
		
	    mPool = new CPool();
	    mVectorValues = CVectorValues.getInstance();
	}

	// Получить экземпляр класса
	public static CTripWriter getInstance()
	{
		if( sTripWriter == null ){
			sTripWriter = new CTripWriter();
		}

		return sTripWriter;
	}
    
    public String getTripsFolderPath()
    {
		return mTripsFolderPath;
    }
	
	private void setLastErroStr(String s)
	{
		mLastErrorStr = s;
	}
	
	// Открываем файл
	public void start()
    {
    	// Restarting while active first stops the old thread and waits for it, so its final drain
    	// and close finish before the pool is cleared.
    	if( mIsActive ){
    		stop();
    		try{
    			mWriteThread.join();
    		}catch(InterruptedException e){
    		}
    	}
    	
		mPool.clear();

		mTimeSec = -1;
		mTimeMin = -1;
		mDistance = 0;
	    
	    // Начали
	    mWriteThread = new CWriteThread();
	    mWriteThread.start();

		// Last values go back to -1, so the first reading of each kind in the new trip is recorded
		// even if it equals the old trip's last one.
		mSpeed = -1;
		mPressure = -1;
		mDiskrSignals = -1;
		
		mChangeTrainParamsCnt = 0;
		
		mIsActive = true;
    }
    
    public void stop()
    {
    	if( mIsActive ){
        	mIsActive = false;

    		mWriteThread.goToFinish();
    	}
    }
	
	/**
	 * Returns false with an error text once 14 changes were made for this file; otherwise the
	 * request is only queued, and the thread writes it on its next pass, within about 100 ms.
	 */
	public boolean changeTrainParams()
	{
		if( mChangeTrainParamsCnt >= MAX_TRAIN_PARAM_CHANGING_SHOT ){
			setLastErroStr("Limit of changing is out");
			return false;
		}
		
		mWriteThread.changeTrainParams();
		return true;
	}
	
	private void checkSeconds()
	{
		if( mNeedWriteSecond ){
			mPool.pushShortTime(mTimeSec);
			mNeedWriteSecond = false;
		}
	}
	
	public void setSpeed(int speed)
	{
		// A value is recorded only while active, only when it differs from the last recorded one,
		// and only once per second.
		if( mIsActive && (mSpeed != speed) && !mSpeedIsSet ){
			mSpeed = speed;
			
			checkSeconds();
			mPool.pushSpeed(mSpeed);
			mSpeedIsSet = true;
		}
	}
	
	public void setPressure(int pressure)
	{
		if( mIsActive && (mPressure != pressure) && !mPressureIsSet ){
			mPressure = pressure;
			
			checkSeconds();
			mPool.pushPressure(mPressure);
			mPressureIsSet = true;
		}
	}
	
	public void setDiscrSignals(int signals)
	{
		if( mIsActive && (mDiskrSignals != signals) && !mSignalsIsSet ){
			mDiskrSignals = signals;
			
			checkSeconds();
			mPool.pushDiscrSignals(mDiskrSignals);
			mSignalsIsSet = true;
		}
	}
	
	public void setDistance(int distance)
	{
		// Distance is logged as one route byte per unit gained, e.g. going from 5 to 8 pushes
		// three; a decrease only moves the reference value and writes nothing.
		if( mDistance != distance ){

			int diffCnt = distance - mDistance;
			mDistance = distance;
			
			if( diffCnt > 0 ){
				checkSeconds();
				while( diffCnt-- > 0 ){
					mPool.pushAddDistance();
				}
			}
		}
	}
	
	// Пишем время, перед тем как будем менять значения параметров скорость, давление и прочее
	public void setTime(byte hour, byte min, byte sec)
	{
		boolean isMinChanged = false;
		
		// A new hour or minute forces a full-time record; within the same minute an unchanged
		// second returns early and leaves the per-second flags set.
		if( mTimeHour != hour || mTimeMin != min ){
			isMinChanged = true;
		}else if( mTimeSec == sec ){
			return;
		}
		
		mTimeHour = hour;
		mTimeMin = min;
		mTimeSec = sec;
		
		if( isMinChanged ){
			mPool.pushFullTime(mTimeHour, mTimeMin, mTimeSec);
		}
		
		mNeedWriteSecond = true;	
		
		mSpeedIsSet = false;
		mPressureIsSet = false;
		mSignalsIsSet = false;
	}
	
	/**
	 * Called once per sample: setTime runs first so the seconds and per-second flags are current
	 * before values are compared, and speed and pressure are skipped until CVectorValues reports
	 * them set.
	 */
	public void updateData(byte hour, byte min, byte sec)
	{
		setTime(hour, min, sec);
		
		if( mVectorValues.isSpeedSet() ){
			setSpeed(mVectorValues.getSpeed());
		}
		if( mVectorValues.isPressureSet() ){
			setPressure(mVectorValues.getPressure());
		}
		setDiscrSignals(mVectorValues.getDiscrSignal());
		setDistance(mVectorValues.getDistance());
	}
	
	public String getFileName()
	{
		return mWriteThread.getFileName();
	};
}
