/*
 * Builds a single export file from recent trip files on a background thread. It collects .blk
 * files named by start time from year-month subfolders of the source, sorts them oldest first,
 * picks a recent window and appends each to orig.blk in the destination. Progress and the result
 * go through IExportEvent. The paths, callback, cancel flag and failure reason are static fields
 * shared between the caller and the thread, set by startExport before the thread starts.
 */
package com.dorlavia.lilliput;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Выгружает данные в папку назначения
 *
 */
public class CTripsExporter
{
	public interface IExportEvent
	{
		void onFinish(boolean res);
		void onProgress(int progress);
	}
	
	public class CTripItem
	{
		private String mFilePath;
		private Calendar mDateTime;
	
		public CTripItem(String path, Calendar dateTime){
			mFilePath = path;
			mDateTime = dateTime;
		}
		
		private String getFilePath(){
			return mFilePath;
		}
		
		private Calendar getDateTime(){
			return mDateTime;
		}
		
		/**
		 * Orders items by start time ascending, returning 1 when this one is later and -1 when it
		 * is earlier.
		 */
		public int compare(CTripItem item)
		{
			Calendar dt = item.getDateTime();
			return mDateTime.after(dt) ? 1 : (mDateTime.before(dt) ? -1 : 0);
		}
	}
	
	private static CTripsExporter sExporter = null;
	/**
	 * The export covers every trip from the last 15 days, reaching further back when needed until
	 * at least 30 trips are included, if that many exist.
	 */
	protected static int mExportPeriodDays = 15;
	protected static int mExportMinTripCount = 30;

	private CExportThread mThread;
	protected static IExportEvent mExportEvent;

	private Comparator<CTripItem> mComparator = new Comparator<CTripItem>(){
		@Override
		public int compare(CTripItem item1, CTripItem item2){
			return item1.compare(item2);
		}
	};

	protected static String mPathSrc;
	protected static String mPathDst;
	protected static String mFailReason;
	protected static boolean mIsBreak;

	private CTripsExporter()
	{
	}

	public static CTripsExporter getInstance()
	{
		if( sExporter == null ){
			sExporter = new CTripsExporter();
		}

		return sExporter;
	}
	
	public String getFailReason() {
		return mFailReason;
	}

	/**
	 Начинает процедуру выгрузки
	 */
	public void startExport(String src, String dst, IExportEvent event)
	{
		mPathSrc = src;
		mPathDst = dst;
		mExportEvent = event;
		mIsBreak = false;

		mThread = new CExportThread();
		mThread.start();
	}

	/**
	 Заверщает выгрузку
	 */
	public void cancelExport()
	{
		mIsBreak = true;
	}
	
	private void onFailedFinish(String reason)
	{
		mFailReason = reason;
		onFinish(false);
	}
	
	private void onFinish(boolean res)
	{
		if( mExportEvent != null ){
			mExportEvent.onFinish(res);
		}
	}
	
	private void onProgress(int percent)
	{
		if( mExportEvent != null ){
			mExportEvent.onProgress(percent);
		}
	}
	
	private class CExportThread extends Thread
	{
		private ArrayList<CTripItem> mSrcItems = new ArrayList<CTripItem>();

		private Calendar fileNameToDateTime(String fn)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
			Calendar cal = Calendar.getInstance();

			try{
				// parse(String) reads the leading yyyyMMdd-HHmmss and ignores the trailing .blk;
				// if parsing fails, the current time is kept.
				cal.setTime(sdf.parse(fn));
			}catch(Exception e){
			}

			return cal;
		}

		private void fillSrcList()
		{
			File dir = new File(mPathSrc);

			Pattern ptDir = Pattern.compile("^\\d{4}\\-\\d{2}$");
			Pattern ptFile = Pattern.compile("^\\d{8}\\-\\d{6}\\.blk$");
			Matcher mt;
			Calendar dt;

			File[] dirs = dir.listFiles();
			// listFiles returns null when the source is missing or not a directory; the list then
			// stays empty and run reports no data.
			if( dirs == null ){
				return;
			}

			for(File f : dirs){

				if( f.isDirectory() ){
					mt = ptDir.matcher(f.getName());
					// Only folders named as four digits, a dash and two digits are searched, one
					// level deep.
					if( mt.find() ){
						for(File f2 : f.listFiles()){
							mt = ptFile.matcher(f2.getName());
							if( mt.find() ){
								dt = fileNameToDateTime(f2.getName());
								mSrcItems.add(new CTripItem(f2.getPath(), dt));
							}
						}
					}
				}
			}

			Collections.sort(mSrcItems, mComparator);
		}

		@Override
		public void run()
		{
			super.run();

			fillSrcList();

			File dstDir = new File(mPathDst);
			if( !dstDir.exists() && !dstDir.mkdirs() ){
				onFinish(false);
				return;
			}

			String dstFileName = mPathDst + "/orig.blk";
			File f = new File(dstFileName);
			// Any previous export is deleted so the trips are appended to an empty file.
			f.delete(); // удалить прежний файл выгрузки

			int startInd = 0;
			int cnt = 0;

			Calendar dt = Calendar.getInstance();
			dt.add(Calendar.DAY_OF_MONTH, -mExportPeriodDays);

			// Walks from newest to oldest and stops at the first trip older than the cutoff once
			// the count has reached the minimum. For example, with 50 trips of which 10 are
			// recent, counting continues past the cutoff until it reaches index 20, and indices 20
			// to 49 (30 trips) are exported.
			for(int i = mSrcItems.size() - 1; i >= 0; i--){
				if( mSrcItems.get(i).getDateTime().before(dt) && cnt >= mExportMinTripCount ){
					startInd = i + 1;
					break;
				}
				cnt++;
			}
			if( cnt == 0 ){
				onFailedFinish("Немає даних");
				return;
			}

			// Progress is reported before each file, so 30 files give 0, 3, 6 up to 96, and
			// completion comes as onFinish(true) rather than 100.
			float k = 100.0f / cnt;
			cnt = 0;
			
			for(int i = startInd; i < mSrcItems.size(); i++){
				onProgress((int)(cnt * k));
				cnt++;
				try{
					CFileUtil.appendFile(new File(mSrcItems.get(i).getFilePath()), new File(dstFileName), 256, (byte)(-1));
				}catch(Exception e){
					onFailedFinish(e.toString());
					return;
				}
				// Cancellation is checked after each file, so the file being appended is finished
				// before the failure is reported.
				if( mIsBreak ){
					onFailedFinish("Перервано");
					break;
				}
			}

			if( !mIsBreak ){
				onFinish(true);
			}
		}

		public void delay(int ms)
		{
			try{
				Thread.sleep(ms);
			}catch(Exception e){
			}
		}
	}
}
