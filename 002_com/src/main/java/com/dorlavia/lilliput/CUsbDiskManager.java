/*
 * Detects a mounted USB disk by scanning the output of "mount" for "udisk", and unmounts it with a
 * root command. An unmount counts as failed when any error line contains "busy". Also keeps the
 * disk path as static state.
 */
package com.dorlavia.lilliput;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CUsbDiskManager
{
	/**
	 * Reused across calls, so reset() must precede each command. Only error lines affect the
	 * result.
	 */
	private static class CUnmountChecker implements CSystemUtil.IResultOutput
	{
		private boolean isFailed = false;
		
		@Override
		public void logStr(String str) {}

		@Override
		public void addOutputStr(String str) {}

		@Override
		public void addErrorStr(String str)
		{
			if(str.contains("busy"))
				isFailed = true;
		}
		
		public void reset()
		{
			isFailed = false;
		}
		
		public boolean isSuccess()
		{
			return !isFailed;
		}
	}
	
	private static CUnmountChecker unmountChecker = null;
	
	private static String mDiskPath = "/storage/udisk";

	public static boolean checkUsbDiskEnabled()
	{				
		boolean ret = false;
		
		try
		{
			Process p = Runtime.getRuntime().exec("mount");			
			BufferedReader bf = new BufferedReader(new InputStreamReader(p.getInputStream()));			
			String line;
			
			while((line = bf.readLine()) != null)
			{
				if(line.contains("udisk"))
				{
					ret = true;
					break;
				}
			}						
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static boolean unmountUsbDisk()
	{		
		boolean ret = true;
		
		// With no disk mounted, the unmount is reported as successful without running any command.
		if(!checkUsbDiskEnabled())
			return true;
		
		if(unmountChecker == null)
			unmountChecker = new CUnmountChecker();
		
		unmountChecker.reset();
		
		String command = "umount /mnt/media_rw/udisk";
		
		CSystemUtil.execSuCommand(command, unmountChecker);
		
		// Error lines without "busy" still count as success.
		ret = unmountChecker.isSuccess();						
			
		return ret;
	}
	
	public static String getDiskPath()
	{
		return mDiskPath;
	}
	
	public static void setDiskPath(String path)
	{
		if(path.startsWith("file:///"))
			mDiskPath = path.replace("file:///", "/");
	}					
}
