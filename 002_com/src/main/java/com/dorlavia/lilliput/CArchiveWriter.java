/*
 * Records a stream of data chunks into per-day folders on external storage and can pack one day
 * into a tar.gz file for export. Each fixState call captures a chunk with a time stamp into a
 * 25-slot pre-buffer. When a slot is reused, its old chunk moves into a 100-slot pool if it was
 * flagged for writing. A background thread started by start() drains the pool into HHmmss.dat
 * files under yyyy-MM.dd folders; each file begins with the header and holds at most 300 chunks,
 * and old day folders are deleted when free space runs low. Day folders are named in a fixed form
 * that parses to year*10000 + month*100 + day ids, which the listing, sizing and packing methods
 * use.
 */
package com.dorlavia.lilliput;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.utils.IOUtils;

public class CArchiveWriter 
{
	
	/**
	 * Options for fixState. NONE keeps the current chunk only if manual or external writing is on.
	 * WRITE marks the current chunk for the archive. WRITE_FULL marks every pre-buffer slot, so
	 * the chunks still held in the pre-buffer are saved too.
	 */
	public static final int FIX_OPTION_NONE = 0;
	public static final int FIX_OPTION_WRITE = 1;
	public static final int FIX_OPTION_WRITE_FULL = 2;
	 
	/**
	 * Once a file holds this many chunks it is closed, and the next chunk opens a new file.
	 */
	public static final int MAX_CHUNK_IN_FILE = 300;
	/**
	 * Byte thresholds for checkFreeSpace. Clearing starts below FreeSpaceLimit and deletes old day
	 * folders until free space reaches FreeSpaceLimit + ClearAmount, which is 2 MB with these
	 * values.
	 */
	public static int FreeSpaceLimit = 1024*1024;
	public static int ClearAmount = 1024*1024;
	
	/**
	 * Bytes per chunk: three time-stamp bytes (hour, minute, second), then CGeneral.SDWriteCount
	 * data bytes.
	 */
	protected int mChunkSize;
	
	private static CArchiveWriter sArchiveWriter;
	
	
	protected CPool mPool;
	private CPreBuffer mPreBuffer;
	/**
	 * While true, every chunk captured by fixState is flagged for writing, whatever option is
	 * passed.
	 */
	public boolean IsManualWriting = false;
	private CWriteThread mWriteThread;
	protected CDataSource mSource;
	
	private String mArchiveFolderPath = "sdcard/sdshell/" + CGeneral.ProjectName + "/data/"; 
	private String mTempFolderPath = "sdcard/sdshell/" + CGeneral.ProjectName + "/temp/"; 
	
	/**
	 * Written at the start of every .dat file; start() sets it and reads its length from header
	 * byte 5.
	 */
	protected byte mHeader[];
	protected int mHeaderSize;
	
	/**
	 * Created on the first call; later calls return the same instance.
	 */
	public static CArchiveWriter get() 
	{
		if(sArchiveWriter==null)
			sArchiveWriter = new CArchiveWriter();
		
		return sArchiveWriter;
	}
	

	/**
	 * Active external write requests; while any is present, every captured chunk is flagged for
	 * writing.
	 */
	private ArrayList<CExtWriteRequest> mExtWriteRequest;

	/**
	 * mChunkSize must be set before CPreBuffer and CPool are built, because both size their arrays
	 * from it.
	 */
	private CArchiveWriter()
	{
		File dir = new File(mArchiveFolderPath);
		dir.mkdirs();
		mChunkSize = CGeneral.SDWriteCount+3;
		mSource = CDataSource.get();
		mPreBuffer = new CPreBuffer();
		mPool = new CPool();
	
		mExtWriteRequest = new ArrayList<CArchiveWriter.CExtWriteRequest>();
	}
	
	
	/**
	 * Loads the header and starts the thread that drains the pool to disk. fixState can run before
	 * this, but pooled chunks are not written until the thread runs.
	 */
	public void start()
	{
		mHeader = CIsdInfo.get().Header; 
		mHeaderSize = CTools.ByteToUInt(mHeader[5]);
		mWriteThread = new CWriteThread();
		mWriteThread.start();
	}
	
	public void fixState(int option)
	{
		mPreBuffer.fixState(option);
	}
	
	/**
	 * Returns the smaller of free and available bytes on the archive volume. API 18+ reads byte
	 * counts directly; older versions multiply block counts by block size.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@SuppressWarnings("deprecation")
	private long getFreeSpace()
	{
		StatFs mStatFs = new StatFs(mArchiveFolderPath);
		long gAvailableBytes;
		long gFreeBytes;
		
		if(android.os.Build.VERSION.SDK_INT >= 18)
		{
			gAvailableBytes = mStatFs.getAvailableBytes();
			gFreeBytes = mStatFs.getFreeBytes();
		}
		else
		{
			long iBlockSize = mStatFs.getBlockSize();
			long iAvailableBlocks = mStatFs.getAvailableBlocks();
			gAvailableBytes=iAvailableBlocks*iBlockSize;
			
			long iFreeBlocks = mStatFs.getFreeBlocks();
			gFreeBytes=iFreeBlocks*iBlockSize;
			
		}
		
		// Shifting right by 20 turns bytes into whole megabytes; these values are used only for
		// the log.
		long availableMb = gAvailableBytes>>20;
		long freeMb = gFreeBytes>>20;
		
		android.util.Log.d("CArchiveWriter", "available MB is "+availableMb);
		android.util.Log.d("CArchiveWriter", "free MB is "+freeMb);
		
		long realFreeBytes = gFreeBytes>gAvailableBytes ? gAvailableBytes : gFreeBytes;
		return realFreeBytes; 
	}
	
	
	private void checkFreeSpace()
	{
		android.util.Log.d("CArchiveWriter", "checkFreeSpace start");
		long freeBytes = getFreeSpace();
		
		if(freeBytes>=FreeSpaceLimit)
			return;
		
		android.util.Log.d("CArchiveWriter", "need clearing");
		
		ArrayList<CFolderItem> folderList = new ArrayList<CArchiveWriter.CFolderItem>();
		CFolderItem folderItem = null;
		boolean isGood = false;
		
		File dir = new File(mArchiveFolderPath);
		
		// Valid day folders are collected in ascending id order, so the oldest comes first.
		// Anything else in the archive folder, such as plain files or folders with other names, is
		// deleted.
		for(File cFile : dir.listFiles())
		{
			if(cFile.isDirectory())
			{
				folderItem = new CFolderItem(cFile.getName());
				isGood = folderItem.isNameCorrect();
			}
			else
			{
				isGood = false;
			}
			
			if(isGood)
			{
				int itemId = folderItem.getId();
				boolean isAdded = false;
				// Insertion sort: the new item goes before the first item with a larger id. For
				// example, ids 5,9 plus 7 gives 5,7,9.
				for(int i=0; i<folderList.size(); i++)
				{
					if(itemId<folderList.get(i).getId())
					{
						folderList.add(i, folderItem);
						isAdded = true;
						break;
					}
				}
				if(!isAdded)
					folderList.add(folderItem);
			}
			else
			{
				CFileUtil.deleteRecursive(cFile);
			}
		}
		
		int shotCnt = 0;
		
		// delete the oldest day folders until enough space is free, at most 10 attempts
		while(freeBytes < FreeSpaceLimit+ClearAmount)
		{
			// When there are fewer folders than attempts, later passes delete nothing and only
			// count up to the limit.
			if(shotCnt<folderList.size())
			{
				CFolderItem item = folderList.get(shotCnt);
				if(item!=null)
				{
					File dirToDel = new File(mArchiveFolderPath + "/" +  item.getFolderName());
					CFileUtil.deleteRecursive(dirToDel);
					// Space is measured again after each deletion, so the loop stops as soon as
					// the target is reached.
					freeBytes = getFreeSpace();
				}
			}
			shotCnt++;
			if(shotCnt>=10)
				break;
		}
	}
	
		
	/**
	 * Background writer that owns the output file; in this code it is the only caller of pop.
	 */
	public class CWriteThread extends Thread
	{
		boolean mIsOpened;
		/**
		 * Counts one-second loop passes since the last drain.
		 */
		int mLastWriteCycle;
		/**
		 * yyyymmdd id of the day the current file was opened; each pass compares it with today to
		 * detect a day change.
		 */
		int mLastOpenDayId;
		protected FileOutputStream mOutFile;
		
		@Override
		public void run() 
		{
			mLastWriteCycle = 0;
			mIsOpened = false;
			openFile();

			while(true)
			{
				// Drains when at least 25 chunks are waiting, or when about 10 passes have gone by
				// since the last drain.
				if( (mPool.getCount()>=CPreBuffer.BUF_SIZE) || (mLastWriteCycle>=10) )
				{
					makeWriting();
				}
				
				// новые сутки - файл закрывается, следующие записи идут в папку нового дня
				if(mIsOpened && dateToId(Calendar.getInstance())!=mLastOpenDayId)
					closeFile();
				
				SystemClock.sleep(1000);
				mLastWriteCycle++;
			}
		}
		
		
		/**
		 * Chunks written to the current file; openFile resets it and makeWriting compares it with
		 * MAX_CHUNK_IN_FILE.
		 */
		int mWriteChunkCnt;
		
		/**
		 * Empties the pool, opening a file when needed and rolling over after 300 chunks, so a
		 * long backlog can span several files.
		 */
		private void makeWriting()
		{
			mLastWriteCycle = 0;
			
			while(mPool.getCount()>0)
			{
				if(!mIsOpened)
					openFile();
				 
				mPool.pop(mOutFile);
				mWriteChunkCnt++;
				if(mWriteChunkCnt==MAX_CHUNK_IN_FILE)
					closeFile();
			}
		}
		

		/**
		 * Frees space first, then opens a file named after the opening time; for example, 09:05:07
		 * gives 090507.dat. If the stream cannot be opened, the exception is swallowed and
		 * mIsOpened stays false, so makeWriting calls this again for the next chunk.
		 */
		private void openFile()
		{
			checkFreeSpace();
				
			mWriteChunkCnt = 0;
			
			Calendar calendar = Calendar.getInstance();
			int dy = calendar.get(Calendar.YEAR);
			int dm = calendar.get(Calendar.MONTH)+1;
			int dd = calendar.get(Calendar.DAY_OF_MONTH);
			int th = calendar.get(Calendar.HOUR_OF_DAY);
			int tm = calendar.get(Calendar.MINUTE);
			int ts = calendar.get(Calendar.SECOND);
			
			
			// Same form as getArchiveDayFolderPath. For four-digit years the name passes
			// CFolderItem's check; a failing name would be deleted by checkFreeSpace.
			String dirName = String.format("%1$s%2$d-%3$02d.%4$02d/", 
					mArchiveFolderPath, dy, dm, dd);
			File dir = new File(dirName);
			// mkdir creates only this last level; the constructor creates the archive folder
			// itself.
			dir.mkdir();
			
			String fileName = String.format("%1$s%2$02d%3$02d%4$02d.dat", 
					dirName, th, tm, ts);

			try 
			{
				mOutFile = new FileOutputStream(fileName);
				mIsOpened = true;
				// Taken from the same Calendar used for the names, so the day check in run matches
				// the folder's day.
				mLastOpenDayId = dateToId(calendar);
				writeFile(mHeader, 0, mHeaderSize);
			} 
			catch (Exception e) 
			{

			}
		}
				
		/**
		 * Leaves mWriteChunkCnt unchanged; openFile resets it.
		 */
		private void closeFile()
		{
			try 
			{
				mOutFile.close();
			} 
			catch (Exception e)
			{

			}
			mIsOpened = false;	
			mOutFile = null;
		}
		
		/**
		 * Does nothing when no file is open; write errors are swallowed.
		 */
		private void writeFile(byte[] data, int start_pos, int len)
		{
			if(mOutFile!=null)
			{
				try 
				{
					mOutFile.write(data, start_pos, len);
				} 
				catch (Exception e)
				{
				}
			}
		}
		
	}
	
	
	/**
	 * Ring of recent chunks. A chunk is copied to the pool only when its slot is reused BUF_SIZE
	 * calls later, and only if its flag is then set. This delay lets a WRITE_FULL request save
	 * chunks captured before the request.
	 */
	private class CPreBuffer
	{
		private static final int BUF_SIZE = 25;
		private byte[] mData;
		/**
		 * Per-slot flag: whether that slot's chunk goes to the pool when the slot is overwritten.
		 */
		private boolean wrtieFlag[];
		/**
		 * Set after the first wrap; until then no slot holds an earlier chunk, so nothing is
		 * pushed.
		 */
		private boolean mIsFull;
		private int mPosition;	

		public CPreBuffer()
		{
			mData = new byte[mChunkSize*BUF_SIZE];
			wrtieFlag = new boolean[BUF_SIZE];
			mPosition = 0;
			mIsFull = false;
		}
		
		public void fixState(int option)
		{
			// Byte offset of the slot about to be reused. For example, with 10 data bytes (chunk
			// size 13), slot 4 starts at 52.
			int pos = mPosition * mChunkSize;
			
			// The old chunk is pushed before its bytes and flag are replaced.
			if( mIsFull && wrtieFlag[mPosition] )
				mPool.push(mData, pos);
			
			// Flags all slots, including the older chunks still held, so each reaches the pool as
			// its slot comes round.
			if(option==FIX_OPTION_WRITE_FULL)
			{  
				for(int i=0; i<BUF_SIZE; i++)
					wrtieFlag[i] = true;
			}
			else
			{
				wrtieFlag[mPosition] = (option==FIX_OPTION_WRITE) ||
					 					IsManualWriting ||
					 					isExtWriteRequestEnable();  
			}
			
			Calendar calendar = Calendar.getInstance();
			
			// Local time, one byte each; the chunk itself carries no date.
			mData[pos++] =  (byte)calendar.get(Calendar.HOUR_OF_DAY);
			mData[pos++] =  (byte)calendar.get(Calendar.MINUTE);
			mData[pos++] =  (byte)calendar.get(Calendar.SECOND);
			
			// Fills the remaining SDWriteCount bytes of the slot from the data source.
			mSource.getData(0, mData, pos, CGeneral.SDWriteCount);
			
			mPosition++;

	
			if(mPosition == BUF_SIZE)
			{
				mPosition = 0;
				mIsFull = true;
			}
		}
	}
	
	
	// ring buffer of chunks waiting to be written to the archive file
	private class CPool
	{	
		private static final int POOL_SIZE = 100;
		private byte[] mData;
		/**
		 * mPosStart is the next chunk to pop and mPosEnd the next slot to fill; when they are
		 * equal, mIsFull tells a full pool from an empty one.
		 */
		private int mPosStart;
		private int mPosEnd;
		private boolean mIsFull;
			
		public CPool()
		{
			mData = new byte[mChunkSize*POOL_SIZE];
			mPosStart = 0;
			mPosEnd = 0;
			mIsFull = false;
		}
		
		/**
		 * For example, start 95 and end 3 gives 100 - 95 + 3 = 8 chunks.
		 */
		public synchronized int getCount()
		{
			if(mIsFull)
			{
				return POOL_SIZE;
			}
			else
			{
				if(mPosEnd==mPosStart)
					return 0;
				else
					return 
						(mPosEnd>mPosStart) ? (mPosEnd - mPosStart) : (POOL_SIZE-mPosStart+mPosEnd);
			}
		}
		

		/**
		 * Copies one chunk from data at offset start into slot mPosEnd, then advances it, wrapping
		 * at POOL_SIZE.
		 */
		public synchronized void push(byte[] data, int start)
		{
			int pos = mPosEnd * mChunkSize;
			
			System.arraycopy(data, start, mData, pos, mChunkSize);
			mPosEnd++;
			if(mPosEnd==POOL_SIZE)
				mPosEnd = 0;
			if(mPosEnd==mPosStart)
				mIsFull = true;
		}
		
		
		/**
		 * Writes the oldest chunk to out and frees its slot. A write error is swallowed and the
		 * chunk is dropped anyway. Does nothing when the pool is empty.
		 */
		public synchronized void pop(OutputStream out)
		{
			if(getCount()!=0)
			{
				int pos = mPosStart * mChunkSize;
				
				try {
						out.write(mData, pos, mChunkSize);
					}
				catch (Exception e) 
				{

				}
		
				mIsFull = false;
				mPosStart++;
				if(mPosStart==POOL_SIZE)
					mPosStart = 0;
			}
		}
		
	}
	
	
	
	
	/**
	 * Result of createArchiveFile; when packing fails, Success stays false and FilePath stays
	 * empty.
	 */
	public class CDayArchiveFileInfo
	{
		public String FilePath = "";
		public int FileCount = 0;
		public boolean Success = false;
	}
	
	
	/**
	 * dayId is year*10000 + month*100 + day, as made by dateToId. The day folder is packed into
	 * temp/yyyyMMdd.tar.gz, and an existing file with that name is overwritten.
	 */
	public CDayArchiveFileInfo createArchiveFile(int dayId)
	{
		CDayArchiveFileInfo info = new CDayArchiveFileInfo();
		
		File dir = new File(mTempFolderPath);
		dir.mkdirs();
		
		
		int dy;
		int dm;
		int dd;
		
		dd = dayId%100;
		dm = dayId/100%100;
		dy = dayId/10000;
		
		String srcDir = getArchiveDayFolderPath(dy, dm, dd);
		String dstFile	= String.format("%1$s%2$04d%3$02d%4$02d.tar.gz", 
					mTempFolderPath, dy, dm, dd);
		
		try {
				createTarGZ(srcDir, dstFile);
				info.Success = true;
				info.FilePath = dstFile;
				// Counts regular files only, as tallied by addFileToTarGz; folders are not
				// counted.
				info.FileCount = mArchiveFileCnt;
			} 
		catch (Exception e) 
		{
			android.util.Log.e("DorlaviaLilliput", e.getMessage());
		}
		
		return info;
	}
	

	
    /**
     * Streams are stacked file, buffer, gzip, tar, so tar output is compressed before it reaches
     * disk. The finally block finishes the tar stream and closes the wrappers from the outermost
     * inward, even when adding files throws.
     */
    public void createTarGZ (String inDirPath, String outFilePath) throws FileNotFoundException, IOException
    {
    	// Reset so the count covers this archive only.
    	mArchiveFileCnt = 0;
    	
	    FileOutputStream fOut = null;
	    BufferedOutputStream bOut = null;
	    GzipCompressorOutputStream gzOut = null;
	    TarArchiveOutputStream tOut = null;
	     
	    try 
	    {
	    	fOut = new FileOutputStream(new File(outFilePath));
	        bOut = new BufferedOutputStream(fOut);
	        gzOut = new GzipCompressorOutputStream(bOut);
	        tOut = new TarArchiveOutputStream(gzOut);
	        
	        addFileToTarGz(tOut, inDirPath, "");
	    }
	    finally 
	    {
	        if(tOut != null)
	        {
	            tOut.finish();
	            tOut.close();
	        }
	        if(gzOut != null)
	            gzOut.close();
	        if(bOut != null)
	            bOut.close();
	        if(fOut != null)
	            fOut.close();
	    }
    }
    
    private int mArchiveFileCnt;
    
    /**
     * Recursive: each entry is named base plus the file name, so packing a day folder gives
     * entries such as yyyy-MM.dd/HHmmss.dat. A file has its bytes copied and is counted; a folder
     * gets an empty entry, and then its children are added.
     */
    private void addFileToTarGz (TarArchiveOutputStream tOut, String path, String base) throws IOException
    {
	    File f = new File(path);
	    String entryName = base + f.getName();
	    TarArchiveEntry tarEntry = new TarArchiveEntry(f,entryName);
	    tOut.putArchiveEntry(tarEntry);
	    
	    if(f.isFile()) 
	    {
	        FileInputStream fIn = new FileInputStream(f);
	        try
	        {
	            IOUtils.copy(fIn,tOut);
	        }
	        finally
	        {
	            fIn.close();
	        }
	        tOut.closeArchiveEntry();
	        mArchiveFileCnt++;
	    }
	    else
	    {
	        tOut.closeArchiveEntry();
	        // listFiles returns null on an I/O error; in that case no children are added.
	        File[] children = f.listFiles();
	        if(children != null)
	        {
	            for(File child : children)
	            	addFileToTarGz(tOut, child.getAbsolutePath(), entryName + "/");
	        }
	    }
    }
    
    
    public void fillDayList(ArrayList<Integer> items)
    {
    	// -1 means no filter, so every valid day folder is listed.
    	fillDayList(items, -1);
    }
    
    /**
     * id / 100 % 100 is the month and id / 10000 the year, shown as MM.yyyy; the day digits are
     * ignored.
     */
    public static String monthIdToShowStr(int id)
    {
    	return String.format("%1$02d.%2$04d", id/100%100, id/10000);
    }
    
    public static String dayIdToShowStr(int id)
    {
    	return String.format("%1$02d.%2$02d.%3$04d", id%100, id/100%100, id/10000);
    }
    
    
    /**
     * Fills items with the ids of valid day folders, newest first. A selectedId whose day part is
     * 00 selects a whole month, compared on id / 100. Any other value except -1 selects one exact
     * day.
     */
    public void fillDayList(ArrayList<Integer> items, int selectedId)
    {
    	if(items==null)
    		items = new ArrayList<Integer>();
    	else
    		items.clear();
    	
    	SeletedType selType;
    	if(selectedId==-1)
    	{
    		selType = SeletedType.NONE;
    	}
    	else
    	{
		    if((selectedId%100)==0)
		    	selType = SeletedType.MONTH;
		    else
		    	selType = SeletedType.DAY;
    	}
	    
    	CFolderItem folderItem = null;
    	boolean isGood = false;
    	boolean isAdded = false;
    	// Starts true, so without a filter every valid folder is taken.
    	boolean isSelected = true;
    	
    	int itemId;
    	File dir = new File(mArchiveFolderPath);
    	
    	for(File cFile : dir.listFiles())
    	{
    		if(cFile.isDirectory())
    		{
    			folderItem = new CFolderItem(cFile.getName());
    			isGood = folderItem.isNameCorrect();
    		}
    		else
    		{
    			isGood = false;
    		}
    			
    		if(isGood)
    		{
    			itemId = folderItem.getId();
    			
    			if(selType==SeletedType.DAY)
    			{
    				if(itemId==selectedId) isSelected = true;
	    			else isSelected = false;
    			}
	    		else if(selType==SeletedType.MONTH)
	    		{
	    			if((itemId/100)==(selectedId/100)) isSelected = true;
	    			else isSelected = false;
	    		}
    			
    			if(isSelected)
    			{
	    			isAdded = false;
	    			// Descending insertion: the id goes before the first smaller one. For example,
	    			// 9,5 plus 7 gives 9,7,5.
	    			for(int i=0; i<items.size(); i++)
	    			{
	    				if(itemId>items.get(i))
	    				{
	    					items.add(i, itemId);
	    					isAdded = true;
	    					break;
	    				}
	    			}
	    			if(!isAdded)
	    				items.add(itemId);
    			}
    			
    		}
    	}
    }
    

    /**
     * Calendar.MONTH is zero-based, hence the +1. Numeric order of these ids matches date order.
     */
    public static int dateToId(Calendar c)
    {
		int dy = c.get(Calendar.YEAR);
		int dm = c.get(Calendar.MONTH)+1;
		int dd = c.get(Calendar.DAY_OF_MONTH);
		
		return dy*10000 + dm*100 + dd;
    }
    
    /**
     * Totals every file directly inside each valid day folder, and separately those in folders
     * that match selectedId by the month and day rules of fillDayList. Here isSelected starts
     * false, so with -1 the selected totals stay zero.
     */
    public CArchiveSize getArchiveSize(int selectedId)
    {
    	CArchiveSize arcSize = new CArchiveSize();
    	arcSize.clear();
    	    	
    	SeletedType selType;
    	if(selectedId==-1)
    	{
    		selType = SeletedType.NONE;
    	}
    	else
    	{
    		if((selectedId%100)==0)
    			selType = SeletedType.MONTH;
    		else
    			selType = SeletedType.DAY;
    	}

    	CFolderItem folderItem = null;
    	boolean isGood = false;
    	boolean isSelected = false;
    	int itemId;
    	
    	File dir = new File(mArchiveFolderPath);
    	
    	for(File cFile : dir.listFiles())
    	{
    		if(cFile.isDirectory())
    		{
    			folderItem = new CFolderItem(cFile.getName());
    			isGood = folderItem.isNameCorrect();
    		}
    		else
    		{
    			isGood = false;
    		}
    			
    		if(isGood)
    		{
    			itemId = folderItem.getId();
        			
    			if(selType==SeletedType.DAY)
    			{
    				if(itemId==selectedId) isSelected = true;
	    			else isSelected = false;
    			}
	    		else if(selType==SeletedType.MONTH)
	    		{
	    			if((itemId/100)==(selectedId/100)) isSelected = true;
	    			else isSelected = false;
	    		}
    			
	    		// Only files directly in the day folder are counted; subfolders are skipped.
	    		for(File cFileInFolder : cFile.listFiles())
	    		{
	    			if(cFileInFolder.isFile())
	    			{
	    				arcSize.AllFileNumber++;
	    				arcSize.AllSize += cFileInFolder.length();
	    				if(isSelected)
	    				{
	    					arcSize.SelectedFileNumber++;
	    					arcSize.SelectedSize+= cFileInFolder.length();		
	    				}
	    			}
	    		}
    				
    		}		
    	 }
    	
    	return arcSize;
    }
    
    
    enum SeletedType {NONE, DAY, MONTH};
    
    /**
     * Must match the folder form in openFile, because createArchiveFile packs this path.
     */
    public String getArchiveDayFolderPath(int year, int month, int day)
    {
    	return String.format("%1$s%2$d-%3$02d.%4$02d/", mArchiveFolderPath, year, month, day);
    }
    
    
    /**
     * Byte and file totals; the Mb getters divide by 1048576 (2^20).
     */
    public class CArchiveSize
    {
    	int AllSize;
    	int AllFileNumber;
    	int SelectedSize;
    	int SelectedFileNumber;
    	
    	void clear()
    	{
    		AllSize = 0;
    		AllFileNumber = 0 ;
    		SelectedSize = 0;
    		SelectedFileNumber = 0;
    	}
    	
    	float getAllSizeMb()
    	{
    		return ((float)AllSize)/1048576.0f;
    	}
    	
    	float getSelectedSizeMb()
    	{
    		return ((float)SelectedSize)/1048576.0f;
    	}
    }
    

    /**
     * Parses a day folder name; mId is the yyyymmdd id, or -1 when the name fails checkName.
     */
    private class CFolderItem
    {
    	private int mId;
    	private boolean mIsNameCorrect;
    	private String mFolderName;
    	
    	public CFolderItem(String folderName)
    	{
    		mFolderName = folderName;
    		calcId();
    	}
    	
    	private void calcId()
    	{
    		checkName();
    		if(mIsNameCorrect)
    		{
				// The year is at positions 0-3, the month at 5-6 and the day at 8-9. parseInt
				// cannot fail here, because checkName allowed only digits at these places.
				String yearStr = mFolderName.substring(0, 4);
				String monthStr = mFolderName.substring(5, 7);
				String dayStr = mFolderName.substring(8, 10);
				mId = Integer.parseInt(yearStr)*10000 +
						Integer.parseInt(monthStr)*100 +
							Integer.parseInt(dayStr); 
    		}
    		else
    		{
    			mId = -1;
    		}
    	}
    	
    	// expected folder name form: yyyy-MM.dd
    	private void checkName()
    	{
    		// Only ten-character names with '-' at index 4, '.' at index 7 and digits elsewhere
    		// pass; month and day values are not range-checked.
    		mIsNameCorrect = false;
    		
    		if(mFolderName.length()!= 10)
    			return;
    	
    		for(int i=0; i<mFolderName.length(); i++)
    		{
    			char c = mFolderName.charAt(i);
    			             
    			switch (i) 
    			{
				case 4:
					if(c!='-')
						return;
					break;
				case 7:
					if(c!='.')
						return;
					break;
				default:
					if(c<'0')
						return;
					if(c>'9')
						return;
					break;
				}
    		
    		}
    		
    		mIsNameCorrect = true;
    	}
        	
    	public boolean isNameCorrect()
    	{
    		return mIsNameCorrect;
    	}
    	
    	public int getId()
    	{
    		return mId;
    	}
    	
    	public String getFolderName()
    	{
    		return mFolderName;
    	}
    }
    
    
    /**
     * Requests are compared by identity, so the same object must be passed to set and unset.
     */
    public CExtWriteRequest getNewExtWriteRequest()
    {
    	return  new CExtWriteRequest();
    }
    
    
    public void setExtWriteRequest(CExtWriteRequest request)
    {
    	// Adding the same request twice has no effect, so one unset removes it.
    	if(!mExtWriteRequest.contains(request))
    		mExtWriteRequest.add(request);
    }
    
    public void unsetExtWriteRequest(CExtWriteRequest request)
    {
    	mExtWriteRequest.remove(request);
    }
    
    private boolean isExtWriteRequestEnable()
    {
    	return (mExtWriteRequest.size() > 0);
    }
    
    /**
     * Empty marker type; only the identity of each instance matters.
     */
    public class CExtWriteRequest
    {
    	
    }
}
