/*
 * Records periodic snapshots of source data into timestamped .dat files grouped in per-day
 * folders, and manages those folders by listing days, measuring their size, packing a day into a
 * tar.gz and deleting the oldest days when storage runs low. Each fixState call stores a chunk
 * (hour, minute, second plus the current source values) in a 25-slot ring pre-buffer. When a slot
 * is reused after the ring has wrapped, its old chunk moves into a 100-slot pool, but only if that
 * slot was marked for writing. The write thread started by start() checks the pool about once a
 * second and drains it into the open file. The pool's methods are synchronized because fixState
 * pushes into it while that thread pops from it.
 */
package com.dorlavia.buranm;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;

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
	 * Once a file holds this many chunks after its header, makeWriting closes it and the next
	 * chunk opens a new file.
	 */
	public static final int MAX_CHUNK_IN_FILE = 300;

	
	/**
	 * Options for fixState: NONE marks the current slot only while manual writing or an external
	 * request is active, WRITE also marks it, and WRITE_FULL marks every slot in the pre-buffer.
	 */
	public static final int FIX_OPTION_NONE = 0;
	public static final int FIX_OPTION_WRITE = 1;
	public static final int FIX_OPTION_WRITE_FULL = 2;
	
	/**
	 * While true, each fixState call marks its slot for writing whatever option is passed.
	 */
	public boolean IsManualWriting = false;
	
	/**
	 * Has no members, so instances act only as identity tokens in mExtWriteRequest; while any
	 * token is registered, every slot is marked for writing.
	 */
	public class CExtWriteRequest
	{

		
	}
	
	/**
	 * In bytes; checkFreeSpace starts deleting day folders when free space drops below this.
	 */
	public static int FreeSpaceLimit = 1024 * 1024;
	
	/**
	 * Extra margin: deletion goes on until free space reaches FreeSpaceLimit + ClearAmount, which
	 * is 2 MB with the defaults.
	 */
	public static int ClearAmount = 1024 * 1024;
	
	private CWriteThread mWriteThread;
	
	private CPreBuffer mPreBuffer;
	private CPool mPool;
	
	protected CDataSource mSource;

	/**
	 * Copied into the start of every .dat file; its length is read from header byte 5.
	 */
	protected byte[] mHeader;
	
	protected int mHeaderSize;
	
	/**
	 * Bytes per chunk: 3 time bytes followed by CGeneral.SDWriteCount data bytes, so a count of
	 * 100 gives 103.
	 */
	protected int mChunkSize;
	
	/**
	 * Day folders named like 2024-03.05 are kept here, and tar.gz files built from them go to
	 * mTempFolderPath.
	 */
	private String mArchiveFolderPath = "sdcard/sdshell/" + CGeneral.ProjectName + "/data/";  
	private String mTempFolderPath =  "sdcard/sdshell/" + CGeneral.ProjectName + "/temp/";

	private static CArchiveWriter sArchiveWriter = null;
	
	private ArrayList<CExtWriteRequest> mExtWriteRequest;
	
	/**
	 * Creates the instance lazily on first call, with no synchronization.
	 */
	public static CArchiveWriter get()
	{
		if (sArchiveWriter == null)
			sArchiveWriter = new CArchiveWriter(); 
			
		return sArchiveWriter;
	}
	
	private CArchiveWriter()
	{
		
		//create folder
		File dir = new File(mArchiveFolderPath);
		dir.mkdirs();
		
		// mChunkSize must be set before CPreBuffer and CPool are built, because both size their
		// arrays from it.
		mChunkSize = CGeneral.SDWriteCount + 3;
		mSource = CDataSource.get();
		mPreBuffer = new CPreBuffer();
		mPool = new CPool();
		
		mExtWriteRequest = new ArrayList<CArchiveWriter.CExtWriteRequest>();
	}
	
	/**
	 * Sets mHeader and mHeaderSize before starting the thread, because the thread's first openFile
	 * writes the header straight away.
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
	 * Returns the smaller of free and available bytes on the archive folder's volume. Before API
	 * 18 it multiplies block counts by block size, casting to long so the product does not
	 * overflow an int.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private long getFreeSpace()
	{
		StatFs mStatFs;

		long mAvailableSize;

		long mFreeSize;

		

		mStatFs = new StatFs(mArchiveFolderPath);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)

		{

			mAvailableSize = mStatFs.getAvailableBytes();

			mFreeSize = mStatFs.getFreeBytes();

		}

		else

		{

			mAvailableSize = (long) mStatFs.getAvailableBlocks() * (long) mStatFs.getBlockSize();

			mFreeSize = (long) mStatFs.getFreeBlocks() * (long) mStatFs.getBlockSize();

		}

		

		// The megabyte values are only used for logging; shifting right by 20 divides by 1048576.
		long mFreeMb = mFreeSize >> 20;

		long mAvailableMb = mAvailableSize >> 20;

		Log.d("CArchiveWriter", "available MB is " + mAvailableMb);
		Log.d("CArchiveWriter", "free MB is " + mFreeMb);
		
		

		if (mFreeSize > mAvailableSize)

			return mAvailableSize;

		else
			
			return mFreeSize;
	}
	
	/**
	 * Runs before each new file is opened. Below the limit it deletes anything in the archive
	 * folder that is not a correctly named day folder, then deletes the oldest day folders.
	 */
	private void checkFreeSpace()
	{
		Log.d("CArchiveWriter", "checkFreeSpace start");
		
		long freeSpace = getFreeSpace();

		if (freeSpace < FreeSpaceLimit)
		{
			Log.d("CArchiveWriter", "need clearing");
			
	        ArrayList<CFolderItem> folderList = new ArrayList<CFolderItem>();
	        
	        boolean isGood;
	        boolean isAdded;
	        
	        CFolderItem folderItem = null;
	        
	        File dir = new File(mArchiveFolderPath);
	        for (File file: dir.listFiles())
	        {
	        	isGood = false;
	        	
	        	if (file.isDirectory())
	        	{
	        		folderItem = new CFolderItem(file.getName());
	        			        		
	        		isGood = folderItem.isNameCorrect();
	        	}
	        	
	        		        		        	
	        	if (isGood)
	        	{	        	
		        	//add to folders list, sorted from oldest to newest
		        	int id = folderItem.getId();	        
		        	
		        	isAdded = false;
		        	// Insertion keeps ascending id order (oldest first): a new id goes before the
		        	// first larger one. Example: list [20240102, 20240105] plus 20240103 puts it
		        	// at index 1. Equal ids go after the existing one.
		        	for (int i = 0; i < folderList.size(); i++)
		        	{
		        		if (id < folderList.get(i).getId())
		        		{
		        			folderList.add(i, folderItem);
		        			isAdded = true;
		        			break;
		        		}
		        	}
		        	
		        	if (!isAdded)
		        	{
		        		folderList.add(folderItem);
		        	}
	        	}
	        	else	        	
	        	{
	        		//delete recursive
	        		CFileUtil.deleteRecursive(file);
	        	}	        	
	        }

	        //delete oldest folders until enough space is free
	        File dirToDel; 
	        // Each call deletes at most 10 folders, stopping early once free space reaches the
	        // target or the list runs out.
	        int shotCnt = 0;
	        
	        do
	        {
	        	if (freeSpace >= FreeSpaceLimit + ClearAmount || shotCnt >= folderList.size())
	        	{
	        		break;
	        	}
	        	
	        	dirToDel = new File(mArchiveFolderPath + "/" + folderList.get(shotCnt).getFolderName());
	        	        	
	        	CFileUtil.deleteRecursive(dirToDel);
	        	
	        	freeSpace = getFreeSpace();
	        	
	        	shotCnt++;
	        }
	        while (shotCnt < 10);
	        
		}
	}
	
	/*
	 * Fills dayList with day folder ids (yyyymmdd) in descending order,
	 * filtered by selectedId: -1 - all, yyyymm00 - month, yyyymmdd - day
	 */
	public void fillDayList(ArrayList<Integer> dayList, int selectedId)
	{
		// Lists the valid day folders that match selectedId, in descending id order.
		if (dayList == null)
			dayList = new ArrayList<Integer>();
		else
			dayList.clear();
		
		boolean isGood;
		boolean isAdded;
        // Starts true so that with selectedId -1 every valid folder passes, because the NONE case
        // never changes it.
        boolean isSelected = true;
        
        SeletedType selType;
        if (selectedId == -1)
        {
        	selType = SeletedType.NONE;
        }
        else
        {
        	// An id ending in 00 selects a whole month. Example: 20240300 matches 20240305 because
        	// both divide by 100 to 202403.
        	if ((selectedId % 100) == 0)
        		selType =  SeletedType.MONTH;
        	else
        		selType =  SeletedType.DAY;
        }
        
        CFolderItem folderItem = null;
        
        File dir = new File(mArchiveFolderPath);
        for (File file: dir.listFiles())
        {
        	isGood = false;
        	
        	if (file.isDirectory())
        	{
        		folderItem = new CFolderItem(file.getName());
        		
        		isGood = folderItem.isNameCorrect();
        	}
        	
        		        		        	
        	if (isGood)
        	{
        		//make selected
        		int id = folderItem.getId();
        		
        		if (selType == SeletedType.DAY)
        		{
        			if (id == selectedId)        		
        				isSelected = true;
        			else
        				isSelected = false;
        		}
        		else
        		if (selType == SeletedType.MONTH)
        		{
        			if ((id / 100) == (selectedId / 100))
        				isSelected = true;
        			else
        				isSelected = false;
        		}
        		
        		if (isSelected)
        		{
	        		//add to folders list
		        	isAdded = false;
		        	// A new id goes before the first smaller one, giving newest first. Example:
		        	// [20240305, 20240301] plus 20240303 puts it at index 1.
		        	for (int i = 0; i < dayList.size(); i++)
		        	{
		        		if (id > dayList.get(i))
		        		{
		        			dayList.add(i, id);
		        			isAdded = true;
		        			break;
		        		}
		        	}
		        	
		        	if (!isAdded)
		        	{
		        		dayList.add(id);
		        	}
        		}
        	}
        }
	}
	
	
	/**
	 * Chains file, buffer, gzip and tar streams, writes the folder tree recursively, then finishes
	 * the tar and closes the streams from the outermost inward. mArchiveFileCnt is reset here and
	 * counted during the recursion.
	 */
	public void createTarGZ(String folderName, String outTarFile) throws FileNotFoundException, IOException
    {		
		//count files
		mArchiveFileCnt = 0;
		
		FileOutputStream fOut = null;
        BufferedOutputStream bOut = null;
        GzipCompressorOutputStream gzOut = null;
        TarArchiveOutputStream tOut = null;
        
        try
        {
            fOut = new FileOutputStream(new File(outTarFile));
            bOut = new BufferedOutputStream(fOut);
            gzOut = new GzipCompressorOutputStream(bOut);
            tOut = new TarArchiveOutputStream(gzOut);
            addFileToTarGz(tOut, folderName, "");
        } 
        finally
        {
            tOut.finish();
            
            tOut.close();
            gzOut.close();
            bOut.close();
            fOut.close();
        }
    }

    /**
     * Adds a directory entry and closes it before recursing, so entries are never nested. Children
     * get the parent's entry name plus "/" as a prefix, giving names such as
     * 2024-03.05/140709.dat.
     */
    private void addFileToTarGz(TarArchiveOutputStream tOut, String path, String base) throws IOException
    {
        File f = new File(path);
        String entryName = base + f.getName();
        TarArchiveEntry tarEntry = new TarArchiveEntry(f, entryName);
        tOut.putArchiveEntry(tarEntry);

        if (f.isFile())
        {
            FileInputStream fIn = new FileInputStream(f);
            try
            {
                IOUtils.copy(fIn, tOut);
            }
            finally
            {
                fIn.close();
            }
            tOut.closeArchiveEntry();
            
            // Only regular files are counted, not directory entries.
            mArchiveFileCnt++;
        }
        else
        {
            tOut.closeArchiveEntry();
            File[] children = f.listFiles();
            if (children != null)
            {
                for (File child : children)
                {
                    addFileToTarGz(tOut, child.getAbsolutePath(), entryName + "/");
                }
            }
        }
    }
    
    
    /**
     * Returned by createArchiveFile; when archiving fails, Success stays false and FilePath stays
     * empty.
     */
    public class CDayArchiveFileInfo
    {
    	public String FilePath = "";
    	
    	public int FileCount = 0;
    	
    	public boolean Success = false;
    	
    }
	
	private int mArchiveFileCnt;
	
    /**
     * Splits a yyyymmdd id: 20240305 gives y=2024, m=3, d=5, the source folder
     * "...data/2024-03.05/" and the target "...temp/20240305.tar.gz". Exceptions are logged and
     * reported through Success rather than thrown.
     */
    public CDayArchiveFileInfo createArchiveFile(int id)
    {
    	CDayArchiveFileInfo fileInfo = new CDayArchiveFileInfo();
    	
    	File dir = new File(mTempFolderPath);
        dir.mkdirs();
    	
    	int d = id % 100;
		int m = (id / 100) % 100;
		int y = id / 10000;
		
		String srcDir = getArchiveDayFolderPath(y, m, d);
		
		String dstFile =  String.format("%1$s%2$04d%3$02d%4$02d.tar.gz", mTempFolderPath, y, m, d); 
		
		try
		{
			createTarGZ(srcDir, dstFile);
			
			
			fileInfo.Success = true;
			fileInfo.FilePath = dstFile;
			fileInfo.FileCount = mArchiveFileCnt;
			
		}
		catch (Exception e)
		{
			String exceptionStr = e.getMessage();

			Log.e("BuranM", exceptionStr);
		}
		
		return fileInfo;
    }
	
	public void fillDayList(ArrayList<Integer> dayList)
	{
		fillDayList(dayList, -1);
	}
	
	/**
	 * Example: 20240300 gives "03.2024".
	 */
	public static String monthIdToShowStr(int id)
	{
		int m = (id / 100) % 100;
		int y = id / 10000;
		
		return String.format("%1$02d.%2$04d", m, y);
	}
	
	/**
	 * Example: 20240305 gives "05.03.2024".
	 */
	public static String dayIdToShowStr(int id)
	{
		int d = id % 100;
		int m = (id / 100) % 100;
		int y = id / 10000;
		
		return String.format("%1$02d.%2$02d.%3$04d", d, m, y);
	}
	
	enum SeletedType
	{
		NONE,
		DAY,
		MONTH,
	}
	
	/**
	 * Parses a folder name of the form dddd-dd.dd into the id yyyymmdd; a name that does not match
	 * gets id -1.
	 */
	private class CFolderItem
	{
		private String mFolderName;
		
		private boolean mIsNameCorrect;		
		private int mId;
		
		public CFolderItem(String folderName)
		{
			mFolderName = folderName;
			
			calcId();
		}
		
		private void calcId()
		{
			checkName();
			
			if (mIsNameCorrect)
			{
				//calculate ID
				String s1 = mFolderName.substring(0, 4);
				// The substrings skip the '-' at index 4 and the '.' at index 7, so "2024-03.05"
				// gives 2024*10000 + 3*100 + 5 = 20240305. Digits are only checked to be 0-9, not
				// to be a valid month or day.
				String s2 = mFolderName.substring(5, 7);
				String s3 = mFolderName.substring(8, 10);
				mId = Integer.parseInt(s1) * 10000 + Integer.parseInt(s2) * 100 + Integer.parseInt(s3);
				
			}
			else
			{
				mId = -1;
			}
		}
		
		private void checkName()
		{
			mIsNameCorrect = false;
						
			// Any name that is not exactly 10 characters long is rejected before the character
			// checks.
			if (mFolderName.length() == 10)
			{
				//check folder name
				char c;
				
				boolean incorrectName = false;
				
				for (int i = 0; i < mFolderName.length(); i++)
				{
					c = mFolderName.charAt(i);
					
					switch (i)
					{
					case 0:
					case 1:
					case 2:				
					case  3:
						// check 0...9
						if (c < '0' || c > '9')
							incorrectName = true;				
						break;
					
					case 4:
						// check -
						if (c != '-')
							incorrectName = true;				
						break;
					
					case 5:
					case 6:
						// check 0...9
						if (c < '0' || c > '9')
							incorrectName = true;				
						break;
					
					case 7:
						// check .
						if (c != '.')
							incorrectName = true;				
						break;
					
					
					case  8:
					case 9:
						// check 0...9
						if (c < '0' || c > '9')
							incorrectName = true;				
						break;
					}
					
					if (incorrectName)
						break;
				}
				
				if (!incorrectName)
				{					
					mIsNameCorrect = true;
				}
			}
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
	 * Uses the same pattern as openFile's folder names, so ids from CFolderItem map back to the
	 * folders they came from.
	 */
	public String getArchiveDayFolderPath(int year, int month, int day)
	{
		return String.format("%1$s%2$d-%3$02d.%4$02d/", mArchiveFolderPath, year, month, day);
	}

	/**
	 * Sizes are in bytes; the Mb getters divide by 1048576.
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
			AllFileNumber = 0;
			
			SelectedSize = 0;
			SelectedFileNumber = 0;
		}
		
		float getAllSizeMb()
		{
			return AllSize / (1024.0f * 1024);			
		}
	
		float getSelectedSizeMb()
		{
			return SelectedSize / (1024.0f * 1024);			
		}
		
	}
	
	/**
	 * Sums the plain files directly inside each valid day folder (subfolders are not searched)
	 * into overall totals, and into selected totals when the folder matches selectedId.
	 */
	public CArchiveSize getArchiveSize(int selectedId)
	{
		CArchiveSize archiveSize = new CArchiveSize();
		
		archiveSize.clear();
		
		boolean isGood;
        boolean isSelected = false; 
        
        SeletedType selType;
        if (selectedId == -1)
        {
        	selType = SeletedType.NONE;
        }
        else
        {
        	if ((selectedId % 100) == 0)
        		selType =  SeletedType.MONTH;
        	else
        		selType =  SeletedType.DAY;
        }
        
        CFolderItem folderItem = null;
        
        File dir = new File(mArchiveFolderPath);
        for (File folder: dir.listFiles())
        {
        	isGood = false;
        	
        	if (folder.isDirectory())
        	{
        		folderItem = new CFolderItem(folder.getName());
        		
        		isGood = folderItem.isNameCorrect();
        	}
        	
        		        		        	
        	if (isGood)
        	{
        		//make selected
        		int id = folderItem.getId();
        		
        		if (selType == SeletedType.DAY)
        		{
        			if (id == selectedId)        		
        				isSelected = true;
        			else
        				isSelected = false;
        		}
        		else
        		if (selType == SeletedType.MONTH)
        		{
        			if ((id / 100) == (selectedId / 100))
        				isSelected = true;
        			else
        				isSelected = false;
        		}
        		
        		
        		for (File file: folder.listFiles())
                {
	        		if (file.isFile())
	        		{
	        			archiveSize.AllFileNumber++;
	        			
	        			archiveSize.AllSize += file.length();
	        			
	        			if (isSelected)
	        			{
	        				archiveSize.SelectedFileNumber++;
	        				
	        				archiveSize.SelectedSize += file.length();
	        			}	        			
	        		}
        		}        		
        	}
        }
    
		return archiveSize;
	}
	
	
	public CExtWriteRequest getNewExtWriteRequest()
	{
		return new CExtWriteRequest();
	}
	
	public void setExtWriteRequest(CExtWriteRequest request)
	{
		// The contains check keeps each token in the list only once, so a single unset removes it.
		if (!mExtWriteRequest.contains(request))
			mExtWriteRequest.add(request);
	}
	
	public void unsetExtWriteRequest(CExtWriteRequest request)
	{
		mExtWriteRequest.remove(request);
	}

	private boolean isExtWriteRequestEnable()
	{
		return mExtWriteRequest.size() > 0;
	}
	
	/**
	 * A ring of BUF_SIZE chunk slots, each with its own write flag. A chunk reaches the pool only
	 * when its slot is reused BUF_SIZE calls later, so a WRITE_FULL call can still mark the
	 * preceding chunks for writing.
	 */
	private class CPreBuffer
	{
		private static final int BUF_SIZE = 25;

		private byte[] mData;

		private boolean[] wrtieFlag;

		private boolean mIsFull;

		private int mPosition;

		public CPreBuffer()
		{
			mData = new byte[mChunkSize * BUF_SIZE];
			wrtieFlag = new boolean[BUF_SIZE];
			mIsFull = false;
			mPosition = 0;
		}

		public void fixState(int option)
		{
			// Byte offset of the current slot; for example position 2 with 103-byte chunks gives
			// 206.
			int pos = mPosition * mChunkSize;

			// Before the slot is overwritten, the chunk it holds is pushed if its flag was set.
			// Nothing is pushed until the ring has filled once.
			if (mIsFull)
			// write to Pool
			{
				if (wrtieFlag[mPosition])
				{
					mPool.push(mData, pos);
				}
			}
			
			// Marking all slots means every chunk now in the ring gets pushed as the ring moves
			// on.
			if (option == CArchiveWriter.FIX_OPTION_WRITE_FULL)
			{
				for (int i = 0; i < BUF_SIZE; i++)
				{
					wrtieFlag[i] = true;					
				}
				
			}
			else
			{
				// Only the current slot's flag is replaced, so flags set earlier by WRITE_FULL on
				// other slots stay set.
				wrtieFlag[mPosition] = (option == CArchiveWriter.FIX_OPTION_WRITE) ||
						               (CArchiveWriter.this.IsManualWriting) ||
						               isExtWriteRequestEnable();
			}

			// Acquire current date time
			Calendar calendar = Calendar.getInstance();

			int pos1 = pos;
			// Hour, minute and second fit in a byte (0-59).
			mData[pos1++] = (byte)calendar.get(Calendar.HOUR_OF_DAY);
			mData[pos1++] = (byte)calendar.get(Calendar.MINUTE);
			mData[pos1++] = (byte)calendar.get(Calendar.SECOND);

			// copy current values to buffer
			mSource.getData(0, mData, pos1, CGeneral.SDWriteCount);

			mPosition++;

			// mIsFull is never cleared again, so from now on each call pushes the slot it is about
			// to reuse, if that slot is marked.
			if (mPosition == BUF_SIZE)
			{
				mPosition = 0;
				mIsFull = true;
			}
		}
	}

	/**
	 * Calendar.MONTH is zero-based, hence the +1; 5 March 2024 gives 20240305.
	 */
	public static int dateToId(Calendar c)
	{
		int dy = c.get(Calendar.YEAR);
		int dm = c.get(Calendar.MONTH) + 1;
		int dd = c.get(Calendar.DAY_OF_MONTH);
		
		return dy * 10000 + dm * 100 + dd;
	}
	
	
	/**
	 * Ring of POOL_SIZE chunks, read at mPosStart and written at mPosEnd. Equal indices mean empty
	 * unless mIsFull is set.
	 */
	private class CPool
	{
		private static final int POOL_SIZE = 100;
		private byte[] mData;
		private int mPosStart;
		private int mPosEnd;
		private boolean mIsFull;
		
		public CPool()
		{
			mData = new byte[mChunkSize * POOL_SIZE];
			mPosStart = 0;
			mPosEnd = 0;
			mIsFull = false;
		}
		
		public synchronized int getCount()
		{
			// When the write index has wrapped, the count includes both parts; start 95 and end 3
			// gives 100 - 95 + 3 = 8.
			int cnt;
					
			if (mIsFull)
				cnt = POOL_SIZE;
			else
			{
				if (mPosEnd == mPosStart)
					cnt = 0;
				else
				if (mPosEnd > mPosStart)
					cnt = mPosEnd - mPosStart;
				else
					cnt = POOL_SIZE - mPosStart + mPosEnd; 
			}
			
			return cnt;
		}
		
		/**
		 * Copies one chunk starting at start and advances the write index with wrap-around. When
		 * it catches up with the read index, the pool is marked full.
		 */
		public synchronized void push(byte[] data, int start)
		{
			int pos = mPosEnd * mChunkSize;
			
			System.arraycopy(data, start, mData, pos, mChunkSize);
			
			mPosEnd++;
			
			if (mPosEnd == POOL_SIZE)
			{
				mPosEnd = 0;
			}
			
			if (mPosEnd == mPosStart)
			{
				mIsFull = true;
			}
			
			
			
		}
		
		/**
		 * Write errors are swallowed, including when out is null, and the chunk is still dropped.
		 * Popping one chunk frees a slot, so mIsFull is cleared.
		 */
		public synchronized void pop(OutputStream out)
		{			
			if (getCount() == 0)
				return;
			
			int pos = mPosStart * mChunkSize;
			
			try
			{
				out.write(mData, pos, mChunkSize);
			}
			catch (Exception e)
			{
				
			}
						
			mIsFull = false;
			
			mPosStart++;
			
			if (mPosStart == POOL_SIZE)
			{
				mPosStart = 0;
			}
						
		}
	}
	
	public class CWriteThread extends Thread
	{
		int mLastWriteCycle;
		
		boolean mIsOpened;
		
		int mLastOpenDayId;
		
		protected FileOutputStream mOutFile;
		
		int mWriteChunkCnt;
		
		@Override
		public void run()
		{
			mLastWriteCycle = 0;
			
			mIsOpened = false;
			
			// Opens the first file before the loop, so a header-only file exists even before any
			// data arrives.
			openFile();
			
						
			do
			{
				int curDayId = dateToId(Calendar.getInstance());
				
				// Writes once the pool holds at least 25 chunks, or after 10 cycles (about 10
				// seconds), so small amounts still reach the file regularly.
				if (mPool.getCount() >= CPreBuffer.BUF_SIZE || mLastWriteCycle >= 10)
				{
					makeWriting();
				}
					
				//check for new day
				if (curDayId != mLastOpenDayId && mIsOpened)
				{
					closeFile();					
				}
				
				// one cycle per second
				SystemClock.sleep(1000);
								
				mLastWriteCycle++;
			}
			while (true);
			
		}
		
		/**
		 * Drains the whole pool, opening a file when none is open and closing one at
		 * MAX_CHUNK_IN_FILE chunks, so a long drain can span several files.
		 */
		private void makeWriting()
		{
			mLastWriteCycle = 0;
			
			//write all
			while (mPool.getCount() > 0)
			{
				if (!mIsOpened)
					openFile();
				
				mPool.pop(mOutFile);
				
				mWriteChunkCnt++;
				
				if (mWriteChunkCnt == MAX_CHUNK_IN_FILE)
					closeFile();
			}
		}
		
		private void openFile()
		{
			// Runs checkFreeSpace first, so old folders can be deleted before a new file is
			// created.
			checkFreeSpace();
			
			mWriteChunkCnt = 0;
			
			Calendar calendar = Calendar.getInstance();
			
			int dy = calendar.get(Calendar.YEAR);
			int dm = calendar.get(Calendar.MONTH) + 1;
			int dd = calendar.get(Calendar.DAY_OF_MONTH);
			
			int th = calendar.get(Calendar.HOUR_OF_DAY);
			int tm = calendar.get(Calendar.MINUTE);
			int ts = calendar.get(Calendar.SECOND);
			
			// Example: 14:07:09 on 5 March 2024 gives ".../data/2024-03.05/140709.dat". mkdir,
			// unlike mkdirs, needs the archive folder that the constructor created.
			String dirName =  String.format("%1$s%2$d-%3$02d.%4$02d/", mArchiveFolderPath, dy, dm, dd); 
			
			//create folder
			File dir = new File(dirName);
			dir.mkdir();
			
			String fileName =  String.format("%1$s%2$02d%3$02d%4$02d.dat", dirName, th, tm, ts);
			
			try
			{
				mOutFile = new FileOutputStream(fileName);
				
				mIsOpened = true;
				
				// Stores this file's day so run can spot the day change.
				mLastOpenDayId = dateToId(calendar);
				
				//write header
				writeFile(mHeader, 0, mHeaderSize); 
			}
			catch (Exception e)
			{
				
			}
		}
		
		private void closeFile()
		{
			try
			{
				mOutFile.close();
			}
			catch (Exception e)
			{
				
			}
			
			// With mIsOpened false, the next makeWriting opens a new file before popping.
			mIsOpened = false;
			
			mOutFile = null;
		}
		

		/**
		 * Write errors are ignored, and nothing is written while no file is open.
		 */
		private void writeFile(byte[] data, int start_pos, int len)
		{
			if (mOutFile != null)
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
	
	
	
	
}
